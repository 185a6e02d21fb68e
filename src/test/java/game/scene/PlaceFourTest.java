/*
 * Two headless tests load a level through LevelFixture and play it with Headless taps, touches and
 * time steps. The first checks that no constellation star, measured with a box twice its size,
 * overlaps any Door or Npc in vill_ug. It then gives the hero exactly 300 gold and taps through
 * the pocong's dialog to option "0". It expects the gold gone, the pickup with id 235 active and
 * the pocong's dialog moved on. The second opens the quiz of vill_0_house_2 and checks that every
 * key button lies within the screen.
 */
package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game4.Inventory;
import app.scenery.Constellation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.ralronix.poconghunter3.GamePrefs;
import game.enemy.Npc;
import game.hud.DialogBox;
import game.item.Pickup;
import game.level.Door;
import game.level.LevelFixture;
import game.level.LevelScreen;
import game.level.QuizPane;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.Find;
import testsupport.Headless;

/** Place 4 (vill_ug) and the quiz of vill_0_house_2, played by taps. */
public class PlaceFourTest {
    @After
    public void close() {
        // Runs after each test, even a failing one, so every test starts from a newly built
        // fixture.
        LevelFixture.close();
    }

    @Test
    public void thePocongSellsTheLaserAndNoStarCoversADoorOrAnNpc() {
        LevelScreen level = new LevelFixture("vill_ug").level;
        // One rectangle is reused for every star and reset by the set call below.
        Rectangle star = new Rectangle();
        for (Actor a : Find.all(Find.ofType(level, Constellation.class).get(0))) {
            // Constellation actors themselves are skipped, so only the other actors under the
            // constellation are measured as stars.
            if (a instanceof Constellation) continue;
            Vector2 c = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
            // Centred on the star at twice its size: a 10x10 star centred at (100,50) gives a box
            // from (90,40) that is 20 wide and 20 high.
            star.set(c.x - a.getWidth(), c.y - a.getHeight(), 2 * a.getWidth(), 2 * a.getHeight());
            for (Actor other : Find.all(level)) {
                if (other instanceof Door || other instanceof Npc) {
                    // Door and Npc bodies are taken as centred on getX/getY, so a 40-wide door at
                    // x 200 spans 180 to 220.
                    Rectangle body = new Rectangle(other.getX() - other.getWidth() / 2, other.getY() - other.getHeight() / 2,
                            other.getWidth(), other.getHeight());
                    assertFalse("a star over " + other.getName(), star.overlaps(body));
                }
            }
        }
        Npc pocong = Find.ofType(level, Npc.class).stream().filter(n -> n.getNpcId().equals("pocong")).findFirst().get();
        Pickup laser = level.findActorById(235);
        // Adds the difference, so the gold ends at exactly 300 whatever it was before: 120 held
        // gives 120 + 180.
        Headless.run(() -> Inventory.getInstance().addGold(300 - Inventory.getInstance().getGold()));
        Headless.touch(pocong, 5, 30);
        Headless.advance(0.5f);
        Actor buy = null;
        // Stops once option "0" is found, once no DialogBox is left, or after 10 tries. Each miss
        // taps the box on to its next text and waits half a second.
        for (int i = 0; i < 10 && buy == null && !Find.ofType(level, DialogBox.class).isEmpty(); i++) {
            buy = Find.all(Find.ofType(level, DialogBox.class).get(0)).stream()
                    .filter(a -> "0".equals(a.getName())).findFirst().orElse(null);
            if (buy == null) {
                Headless.tap(Find.ofType(level, DialogBox.class).get(0));
                Headless.advance(0.5f);
            }
        }
        assertTrue("the pocong offers the laser", buy != null);
        Headless.tap(buy);
        Headless.advance(0.5f);
        // Zero left from the 300 set above means the laser cost exactly 300.
        assertEquals(0, (int) Headless.call(() -> Inventory.getInstance().getGold()));
        assertTrue(laser.isActive());
        assertEquals("vill_4_p1b", pocong.getDialogText());
    }

    @Test
    public void everyQuizKeyIsInsideTheWindow() {
        Headless.run(() -> {
            // Set before the LevelFixture is made, so they are already in place when the level
            // loads.
            GamePrefs.getInstance().setJourneyStarted();
            GamePrefs.getInstance().setQzllkddtt(0);
        });
        LevelScreen level = new LevelFixture("vill_0_house_2").level;
        Npc host = level.findActorById(6);
        // Calls the detection hook directly, so the hero does not have to walk to the host.
        Headless.run(() -> level.handleTargetDetected(host));
        Headless.advance(0.3f);
        // At most five taps. If no QuizPane has opened by then, get(0) below throws and the test
        // fails.
        for (int i = 0; i < 5 && Find.ofType(level, QuizPane.class).isEmpty(); i++) {
            Headless.tap(Find.ofType(level, DialogBox.class).get(0));
            Headless.advance(0.5f);
        }
        List<Button> keys = Find.ofType(Find.ofType(level, QuizPane.class).get(0), Button.class);
        assertTrue(keys.size() > 26);
        for (Button key : keys) {
            // Both corners are taken in stage coordinates. A 60x40 key at stage (10,20) reaches
            // (70,60), and both points must lie within the screen size.
            Vector2 low = key.localToStageCoordinates(new Vector2(0, 0));
            Vector2 high = key.localToStageCoordinates(new Vector2(key.getWidth(), key.getHeight()));
            assertTrue(key.getName() + " inside", low.x >= 0 && low.y >= 0
                    && high.x <= level.getScreenWidth() && high.y <= level.getScreenHeight());
        }
    }
}
