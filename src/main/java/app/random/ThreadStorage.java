package app.random;

import java.util.Random;

/**
 * Gives each thread its own Random, created on first use.
 */
final class ThreadStorage extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        return new Random();
    }
}
