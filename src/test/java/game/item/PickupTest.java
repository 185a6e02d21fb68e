/*
 * Loads the level atlas once for the class on the render thread, since items take their picture
 * and size from it. It then checks the Pickup factory: id 5 gives the banana with its region, sell
 * price and a nonzero width. It also checks that food is priced 0, that id 6 is a Decoy, and that
 * ids 2 and 40 give null.
 */
package game.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game4.Atlases;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Headless;

public class PickupTest {

    @BeforeClass
    public static void loadAtlas() {
        Headless.start();
        // Atlases.levelAtlas is a static field, so setting it in @BeforeClass serves every test in
        // the class.
        Headless.run(() -> Atlases.levelAtlas = new TextureAtlas(Gdx.files.internal("atlas/level.atlas")));
    }

    @Test
    public void theFactoryGivesTheItemForAnIdWithItsSellPrice() {
        Pickup banana = Headless.call(() -> Pickup.create(5, null));
        assertEquals(5, banana.getId());
        assertEquals("banana", banana.getRegionName());
        assertEquals(5, banana.getSellPrice());
        // The banana's picture from the level atlas gives the item its size.
        assertTrue(banana.getWidth() > 0);

        // Food has no price of its own, so the market's table sets it.
        assertEquals(0, Headless.call(() -> Pickup.create(1, null)).getSellPrice());
        // Id 6 comes back as the Decoy subtype.
        assertTrue(Headless.call(() -> Pickup.create(6, null)) instanceof Decoy);
    }

    @Test
    public void anIdWithNoItemGivesNone() {
        assertNull(Headless.call(() -> Pickup.create(2, null)));
        assertNull(Headless.call(() -> Pickup.create(40, null)));
    }
}
