package game.level;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.math.Vector2;

import game.enemy.Npc;
import game.hud.DialogBox;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/** A user talks to an NPC by a tap on its body, and the dialog names it as its npc json does. */
public class NpcTalkTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    /** vill_5's elder (npc5): a tap low on his left side, below his centre, opens his dialog. */
    @Test
    public void aTapOnTheLowerLeftOfTheNpcsBodyTalksToIt() {
        LevelFixture f = new LevelFixture("vill_5");
        Npc elder = f.level.findSceneByFile("npc5");
        Headless.run(() -> f.level.player.getStage().getViewport().setScreenBounds(0, 0, 960, 540));
        f.heroTo(elder);
        Headless.run(() -> f.level.player.setX(elder.getX() + 150));
        Headless.advance(1f);
        Vector2 touch = Headless.call(() -> elder.getStage().stageToScreenCoordinates(
                new Vector2(elder.getLeft() + 5, elder.getBottom() + 20)));
        Headless.run(() -> f.level.touchDown((int) touch.x, (int) touch.y, 0, 0));
        Headless.run(() -> f.level.touchUp((int) touch.x, (int) touch.y, 0, 0));
        for (int i = 0; i < 20 && f.overlay(DialogBox.class).isEmpty(); i++) {
            Headless.advance(0.1f);
        }
        assertFalse(f.overlay(DialogBox.class).isEmpty());
    }

    /** vill_9's rival (hero2) speaks under the name npc/hero2.json gives, not under his id. */
    @Test
    public void theDialogShowsTheNameTheNpcsJsonGives() {
        LevelFixture f = new LevelFixture("vill_9");
        Npc rival = f.level.findSceneByFile("hero2");
        Headless.run(() -> f.level.handleTargetDetected(rival));
        Headless.advance(0.5f);
        assertNotNull(Find.text(f.level, "Rival"));
    }
}
