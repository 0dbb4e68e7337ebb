// Stand-in for the offerwall SDK (DeviceSupport): whether the offerwall can run on this device.
package sdk.offerwall.util;

public final class DeviceSupport {
    private DeviceSupport() {
    }

    /** The placeholder offerwall needs nothing the app itself does not. */
    public static boolean isSupported() {
        return true;
    }
}
