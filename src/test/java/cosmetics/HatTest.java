package cosmetics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HatTest {

    @Test
    public void hatsAreBuiltByIdAndAnUnknownIdGivesNone() {
        Hat hat = Hat.forId(Hat.kancilHatId);
        assertTrue(hat instanceof KancilHat);
        assertEquals(Hat.kancilHatId, hat.getId());
        assertEquals("hat_kancil_icon", hat.getIconName());
        assertEquals(Hat.assassinHatId, Hat.forId(11).getId());
        assertNull(Hat.forId(0));
        assertNull(Hat.forId(12));
    }
}
