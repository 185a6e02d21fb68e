/*
 * Holds three consecutive resource identifiers, set in a static initializer so none is a
 * compile-time constant.
 */
package app.ui.ids;

public abstract class IdsQuaternary {
    /** Resource identifiers. */
    public static final int first;
    public static final int second;
    public static final int third;

    static {
        first = 2131099810;
        second = 2131099811;
        third = 2131099812;
    }
}
