/*
 * Gives the current Random by reading the object held in a ThreadStorage and casting it to Random.
 */
package app.random;

import java.util.Random;

public final class ThreadRandom extends RandomProvider {
    private final ThreadStorage storage = new ThreadStorage();

    @Override
    public Random currentRandom() {
        final Object _obj = storage.get();
        return (Random) _obj;
    }
}
