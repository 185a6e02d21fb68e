/*
 * Backs Kotlin's platform Random with the calling thread's ThreadLocalRandom, so draws go to a
 * per-thread generator rather than one shared instance.
 */
package random;

import kotlin.jvm.internal.Intrinsics;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomSource extends AbstractPlatformRandom {
    @Override
    public Random getImpl() {
        // Looked up on every call instead of cached in a field, because the instance returned by
        // current() belongs to the thread that asked.
        ThreadLocalRandom current = ThreadLocalRandom.current();

        Intrinsics.checkNotNullExpressionValue(current, "current()");

        return current;
    }

    @Override
    public int nextInt(int from, int until) {
        // Follows ThreadLocalRandom's contract: from is inclusive, until is exclusive, and from >=
        // until throws.
        return ThreadLocalRandom.current().nextInt(from, until);
    }
}
