/*
 * Checks the trade with the hungry villager from a tap, as a player makes it. Three of item 1 go
 * into the inventory, a tap on the villager opens his talk, and the dialog is tapped on until an
 * actor named "0" appears. A tap on that actor must leave none of item 1 and the villager's
 * animation at "idle".
 */
package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game4.Inventory;

import com.badlogic.gdx.scenes.scene2d.Actor;

import game.hud.DialogBox;
import game.item.Pickup;
import game.level.LevelFixture;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/** A tap on the hungry villager opens his talk; with three of item 1 the hero can give them. */
public class VillagerTradeTest {

    @After
    public void close() {
        LevelFixture.close();
    }

    @Test
    public void tappingTheHungryVillagerWithThreeFoodLetsTheHeroGiveThem() {
        VillagerScene scene = (VillagerScene) new LevelFixture("vill_7_1").level;
        // The items go in on the render thread before the tap, so the talk already sees all three.
        Headless.run(() -> {
            for (int i = 0; i < 3; i++) {
                Inventory.getInstance().addItem(Pickup.create(1, null));
            }
        });
        Headless.tap(scene.villager);
        Headless.advance(0.5f);
        Actor give = null;
        // Each pass searches the first open dialog box for the actor named "0" and otherwise taps
        // the box on; the loop stops after 10 passes, once found, or when no dialog is left.
        for (int i = 0; i < 10 && give == null && !Find.ofType(scene, DialogBox.class).isEmpty(); i++) {
            for (Actor a : Find.all(Find.ofType(scene, DialogBox.class).get(0))) {
                if ("0".equals(a.getName())) {
                    give = a;
                }
            }
            if (give == null) {
                Headless.tap(Find.ofType(scene, DialogBox.class).get(0));
                Headless.advance(0.5f);
            }
        }
        assertTrue("the trade question is asked", give != null);
        Headless.tap(give);
        Headless.advance(0.5f);

        // The count is read through Headless.call so it comes from the render thread after the
        // last half second of game time.
        assertEquals(0, (int) Headless.call(() -> Inventory.getInstance().countItems(1)));
        assertEquals("idle", Headless.call(() -> scene.villager.getAnimation().getCurrentAnimationName()));
    }
}
