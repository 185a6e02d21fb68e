/*
 * Holds one resource identifier, set in a static initializer, not compile-time constant.
 */
package app.ui.ids;

public abstract class IdsTertiary {
    /** Resource identifier. */
    public static final int id;

    static {
        id = 2130903785;
    }
}
