/*
 * Checks that WeightedPicker gives -1 when it is empty or holds only zero-weight ids. It must pick
 * the sole positive-weight id every time and throw an Error for a negative id.
 */
package app.game4;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WeightedPickerTest {
    @Test
    public void picksOnlyWeightedItemsAndNothingWhenEmpty() {
        WeightedPicker picker = new WeightedPicker();
        assertEquals(-1, picker.pick());
        picker.add(3, 0f);
        picker.add(5, 2f);
        // With id 3 at weight 0, all 50 draws must return 5.
        for (int i = 0; i < 50; i++) {
            assertEquals(5, picker.pick());
        }
        picker.remove(5);
        assertEquals(-1, picker.pick());
    }

    @Test(expected = Error.class)
    public void refusesNegativeIds() {
        new WeightedPicker().add(-1, 1f);
    }
}
