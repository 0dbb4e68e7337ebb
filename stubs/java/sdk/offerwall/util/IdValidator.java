// Stand-in for the offerwall SDK (IdValidator): checks of app and user ids.
package sdk.offerwall.util;

public final class IdValidator {
    private IdValidator() {
    }

    public static boolean isNullOrEmpty(String id) {
        return id == null || id.trim().isEmpty();
    }

    public static boolean isNotNullOrEmpty(String id) {
        return !isNullOrEmpty(id);
    }
}
