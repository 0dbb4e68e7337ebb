/*
 * Holds one int constant, set once by the static initializer.
 */
package app.resources;

public final class ResourceIdSingle {
    public static final int layoutId;

    static {
        layoutId = 2131427328;
    }
}
