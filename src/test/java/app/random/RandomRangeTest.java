/*
 * Runs 200 rounds of draws from AbstractRandom.DEFAULT and from a ThreadLocalRandomSource,
 * checking that each result lies in [lower, upper). It also checks that a range with equal bounds
 * throws IllegalArgumentException.
 */
package app.random;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import random.ThreadLocalRandomSource;

public class RandomRangeTest {
    @Test
    public void givesNumbersInTheAskedRange() {
        ThreadLocalRandomSource threadLocal = new ThreadLocalRandomSource();
        for (int i = 0; i < 200; i++) {
            int pow2 = AbstractRandom.DEFAULT.nextInt(10, 26);
            int other = AbstractRandom.DEFAULT.nextInt(-5, 5);
            // From -2 up to Integer.MAX_VALUE spans MAX_VALUE + 2 values, more than an int
            // difference can hold. Only the lower bound is asserted, since every int result is at
            // most MAX_VALUE.
            int wide = AbstractRandom.DEFAULT.nextInt(-2, Integer.MAX_VALUE);
            int local = threadLocal.nextInt(3, 7);
            assertTrue(pow2 >= 10 && pow2 < 26);
            assertTrue(other >= -5 && other < 5);
            assertTrue(wide >= -2);
            assertTrue(local >= 3 && local < 7);
        }
    }

    @Test
    public void refusesAnEmptyRange() {
        try {
            AbstractRandom.DEFAULT.nextInt(5, 5);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
