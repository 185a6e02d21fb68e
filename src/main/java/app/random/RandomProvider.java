package app.random;

import java.util.Random;

import kotlin.random.RandomKt;

/**
 * An AbstractRandom that draws every value from the java.util.Random that currentRandom() gives.
 */
public abstract class RandomProvider extends AbstractRandom {
    public abstract Random currentRandom();

    @Override
    public int nextBits(int bitCount) {
        return RandomKt.takeUpperBits(currentRandom().nextInt(), bitCount);
    }

    @Override
    public int nextRawInt() {
        return currentRandom().nextInt();
    }

    @Override
    public int nextIntBelow(int upperBound) {
        return currentRandom().nextInt(upperBound);
    }
}
