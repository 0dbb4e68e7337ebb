/*
 * Holds two int constants, each set once by the static initializer.
 */
package app.resources;

public final class ResourceIdPair {
    public static final int stringIdFirst;

    static {
        stringIdFirst = 2131296267;
        stringIdSecond = 2131296268;
    }

    public static final int stringIdSecond;
}
