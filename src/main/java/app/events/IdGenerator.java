/*
 * Returns 0, 1, 2 and onward from one static counter.
 */
package app.events;

public abstract class IdGenerator {
    private static int counter = 0;

    public static int nextId() {
        return counter++;
    }
}
