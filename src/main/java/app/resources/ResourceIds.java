/*
 * Holds three fixed integer resource identifiers as public constants.
 */
package app.resources;

abstract public class ResourceIds {
    public static final int firstResId = 2130903087;
    public static final int secondResId = 2130903542;
    public static final int thirdResId = 2130903718;
}
