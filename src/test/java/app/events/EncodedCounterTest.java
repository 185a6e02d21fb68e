/*
 * Checks that EncodedCounter keeps a negative start value, adds to it (-42 + 1000 = 958) and
 * replaces it with set.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EncodedCounterTest {
    @Test
    public void setAndAddKeepTheValue() {
        EncodedCounter counter = new EncodedCounter(-42);
        assertEquals("-42", counter.digits());
        counter.add(1000);
        assertEquals(958, counter.intValue());
        counter.set(7);
        assertEquals(7, counter.intValue());
    }
}
