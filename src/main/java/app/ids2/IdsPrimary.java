/*
 * Holds one resource identifier, set in a static initializer, not compile-time constant.
 */
package app.ids2;

public abstract class IdsPrimary {
    /** Resource identifier. */
    public static final int id;

    static {
        id = 2130903314;
    }
}
