package app.random;

import kotlin.random.RandomKt;

import platform.PlatformRandomSource;

public abstract class AbstractRandom {
    /**
     * Created once when the class initializes; every call through DEFAULT reaches this object.
     */
    private static final AbstractRandom IMPL = PlatformRandomSource.instance.create();

    /**
     * Returns an instance of the platform-specific implementation of [AbstractRandom].
     */
    public static final AbstractRandom getImpl() {
        return IMPL;
    }

    /**
     * Shared instance that delegates every call to {@link #getImpl()}.
     */
    public static final Default DEFAULT = new Default();

    public abstract int nextIntBelow(int upperBound);

    /**
     * Returns a random value made of {@code bitCount} random low bits.
     */
    public abstract int nextBits(int bitCount);

    public abstract int nextRawInt();

    /**
     * Returns a random [Int] value in the specified range, from [from] (inclusive) to [until] (exclusive).
     */
    public int nextInt(int from, int until) {
        RandomKt.checkRangeBounds(from, until);

        int range = until - from;

        // A negative range means until - from overflowed, so those spans are sampled by rejection
        // instead. MIN_VALUE is a span of exactly 2^31 and takes the power-of-two path.
        if (range > 0 || range == Integer.MIN_VALUE) {
            if (Integer.bitCount(range) == 1) {
                // Fast path if 2^n
                return from + nextBits(RandomKt.fastLog2(range));
            } else {
                int n;
                int bits;
                // The sum overflows only for values in the last incomplete block of range. With
                // range 10, bits from 2147483640 upward are redrawn, keeping each result equally
                // likely.
                do {
                    // Unsigned shift keeps a non-negative 31-bit value.
                    bits = nextRawInt() >>> 1;
                    n = bits % range;
                } while (bits - n + (range - 1) < 0);
                return from + n;
            }
        } else {
            int n;
            do {
                n = nextRawInt();
            } while (!(from <= n && n < until));
            return n;
        }
    }


    /**
     * Default implementation that delegates every call to {@link AbstractRandom#getImpl()}.
     */
    public static final class Default extends AbstractRandom implements java.io.Serializable {
        @Override
        public int nextIntBelow(int upperBound) {
            return getImpl().nextIntBelow(upperBound);
        }

        @Override
        public int nextBits(int bitCount) {
            return getImpl().nextBits(bitCount);
        }

        @Override
        public int nextRawInt() {
            return getImpl().nextRawInt();
        }

        @Override
        public int nextInt(int from, int until) {
            return getImpl().nextInt(from, until);
        }

        private static final class SerializedHolder implements java.io.Serializable {
            private static final long serialVersionUID = 0L;
            public static final SerializedHolder INSTANCE = new SerializedHolder();

            /**
             * Makes deserialization return the shared DEFAULT rather than a new copy.
             */
            private Object readResolve() {
                return AbstractRandom.DEFAULT;
            }
        }

        // Serialized as a holder that resolves back to the shared instance
        final private Object writeReplace() {
            return SerializedHolder.INSTANCE;
        }

        private Default() {}
    }
}
