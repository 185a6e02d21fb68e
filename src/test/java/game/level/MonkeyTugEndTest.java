package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.enemy.MonkeyEnemy2;
import game.enemy.Npc;
import game.enemy.StepWorshipper;
import game.hud.DialogBox;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/** The monkey tug of island_1 to its end: its gates stay put and Old Kun leaves for self_1. */
public class MonkeyTugEndTest {

    @After
    public void stopTheLevel() {
        Headless.run(() -> app.game4.GameSettings.languageTable.setLanguageIndex(1));
        LevelFixture.close();
    }

    /** A monkey that runs into a closed gate doesn't shove it along the floor. */
    @Test
    public void aMonkeyDoesNotPushTheGate() {
        LevelFixture f = new LevelFixture("island_1");
        AnimatedGate gate = f.all(AnimatedGate.class).get(0);
        MonkeyEnemy2 monkey = f.find(MonkeyEnemy2.class);
        float x = gate.getX();
        Headless.run(() -> {
            gate.close();
            monkey.setAggressive(true);
            monkey.setPosition(x + 50, monkey.getY());
            monkey.setMoveDirection(-1);
        });
        for (int i = 0; i < 10; i++) {
            Headless.run(() -> monkey.setMoveDirection(-1));
            Headless.advance(0.2f);
        }
        assertEquals(x, gate.getX(), 0.01f);
    }

    /**
     * The hero who has walked to Kun and talked to him stands between the two gates that close
     * on the tug, with room on both sides and held in by them, and no exit takes him off the map
     * before its end.
     */
    @Test
    public void kunsTalkClosesTheGatesAroundTheHero() {
        LevelFixture f = new LevelFixture("island_1");
        Npc kun = f.level.findActorById(6);
        f.heroTo(kun);
        Headless.run(() -> f.level.handleTargetDetected(kun));
        for (int i = 0; i < 30 && !Find.ofType(f.level, DialogBox.class).isEmpty(); i++) {
            Headless.tap(Find.ofType(f.level, DialogBox.class).get(0));
            Headless.advance(0.5f);
        }
        float x = f.level.player.getX();
        List<AnimatedGate> gates = f.all(AnimatedGate.class);
        assertTrue(Math.min(gates.get(0).getX(), gates.get(1).getX()) < x - 200);
        assertTrue(Math.max(gates.get(0).getX(), gates.get(1).getX()) > x + 200);
        assertNull(f.named("exit"));

        // Knocked back at a closed gate, the hero stays in the ring.
        AnimatedGate left = gates.get(0).getX() < gates.get(1).getX() ? gates.get(0) : gates.get(1);
        Headless.run(() -> f.level.player.setPosition(left.getRight() + 40, f.level.player.getY()));
        for (int i = 0; i < 10; i++) {
            Headless.run(() -> f.level.player.setVelocity(-400, 0));
            Headless.advance(0.05f);
        }
        assertTrue(f.level.player.getLeft() >= left.getRight() - 1);
    }

    /**
     * After Old Kun's last line (island_1_kun3) the monkeys flee and he, set on his way, steps
     * off and leaves the level, which then opens the self_1 transition: the hero's words to
     * himself, in the player's language, and then the way to the elder's house, told the round is
     * done.
     */
    @Test
    public void oldKunLeavesForTheSelfTransition() {
        LevelFixture f = new LevelFixture("island_1");
        Headless.run(() -> app.game4.GameSettings.languageTable.setLanguageIndex(0));
        StepWorshipper oldKun = f.find(StepWorshipper.class);
        Headless.run(() -> {
            oldKun.setVisible(true);
            oldKun.setDialogText("island_1_kun3");
            f.level.handleCollected(oldKun, -1);
        });
        for (int i = 0; i < 40 && oldKun.getWorld() != null; i++) {
            Headless.advance(0.25f);
        }
        assertNull(oldKun.getWorld());
        Headless.advance(1f);
        assertFalse(Find.ofType(f.level, DialogBox.class).isEmpty());
        assertNotNull(Find.text(f.level, "Where am I now?"));
        for (int i = 0; i < 10 && !Find.ofType(f.level, DialogBox.class).isEmpty(); i++) {
            Headless.tap(Find.ofType(f.level, DialogBox.class).get(0));
            Headless.advance(0.5f);
        }
        Headless.advance(1f);
        app.screen.BaseScreen.ScreenData toHouse = f.last(LevelScreen.EVENT_POPUP);
        assertEquals("vill_1_house_1", toHouse.getStringValue());
        LevelFixture.close();

        // There the elder, told the round is done, has his last words for the hero.
        LevelFixture house = new LevelFixture("vill_1_house_1");
        Headless.run(() -> house.level.restoreState("island_1", toHouse));
        Npc elder = house.level.findSceneByFile("npc5");
        assertEquals("vill_1_p1D", Headless.call(elder::getDialogText));
    }
}
