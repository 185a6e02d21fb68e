package random;

import p9.r_2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends t9.a_2 {
    @Override
    public Random f() {
        // Per-thread generator, so callers on different threads don't share state.
        ThreadLocalRandom current = ThreadLocalRandom.current();

        r_2.d(current, "current()");

        return current;
    }

    @Override
    public int e(int from, int until) {
        // The upper bound is exclusive. Throws IllegalArgumentException unless from is below
        // until.
        return ThreadLocalRandom.current().nextInt(from, until);
    }
}
