package platform;

import app.random.AbstractRandom;
import app.random.ThreadRandom;

/**
 * Creates the random generator that AbstractRandom uses by default on this platform.
 */
public final class PlatformRandomSource {
    public static final PlatformRandomSource instance = new PlatformRandomSource();

    private PlatformRandomSource() {
    }

    public AbstractRandom create() {
        return new ThreadRandom();
    }
}
