package cosmetics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SkinTest {

    @Test
    public void skinsAreBuiltByIdAndAnUnknownIdGivesNone() {
        // From 6 on the ids run one ahead of the class names: 6 is the bat skin, 7 is Skin6.
        Skin bat = Skin.forId(6);
        assertEquals(6, bat.getId());
        assertEquals("sk_bat", bat.getKey());
        Skin seventh = Skin.forId(7);
        assertEquals(7, seventh.getId());
        assertEquals("sk6_full", seventh.getFullKey());
        assertNull(Skin.forId(11));
    }
}
