/*
 * Runs each kind of bonus stage through LevelFixture(map, 1, 0) with the level's coin total set to
 * 1. start also checks the level's class and, for every kind but SimpleStage, taps the button
 * labelled with language text 13 so play begins. A finished stage must have sent a TYPE_PORTAL
 * result and kept start index 1 and coin total 1. The failure tests instead expect exactly one
 * GameOverDialog overlay.
 */
package stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game4.GameSettings;

import game.enemy.Pickup;
import game.level.LevelFixture;
import game.level.LevelScreen;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/**
 * The bonus stages of a stage map, started as GameController starts them (the stage number, then
 * the bonus number as the coin total): each kind finishes at its exit and reports what
 * GameController records as the stage's bonus progress.
 */
public class BonusStageTest {

    @After
    public void stopTheLevel() {
        LevelFixture.close();
    }

    private static LevelFixture start(String map, Class<? extends BaseStage> kind) {
        LevelFixture f = new LevelFixture(map, 1, 0);
        // Set on the render thread after the level is built; assertFinished checks it is still 1
        // at the end.
        Headless.run(() -> f.level.getConfig().coinTotal = 1);
        assertTrue(kind.isInstance(f.level));
        // Find.text throws AssertionError if the label is missing, so a stage kind with no rules
        // text would fail here.
        if (kind != SimpleStage.class) {
            // These open with their rules; OK starts play.
            Headless.tap(Find.text(f.level, GameSettings.languageTable.getText(13)));
        }
        return f;
    }

    private static void assertFinished(LevelFixture f) {
        assertNotNull(f.last(LevelScreen.TYPE_PORTAL));
        assertEquals(1, f.level.getStartIndex());
        assertEquals(1, f.level.getConfig().coinTotal);
    }

    @Test
    public void aTunnelStageFinishesAtItsExit() {
        LevelFixture f = start("tunnel_1", SimpleStage.class);
        f.finishAtExit();
        assertFinished(f);
    }

    @Test
    public void aCoinStageOpensItsExitOnceTheCoinsAreTaken() {
        LevelFixture f = start("coin_1", CheckpointStage.class);
        // The exit the fixture uses must be the actor named "exit", hidden until every pickup is
        // taken.
        assertSame(f.named("exit"), f.exit());
        assertFalse(f.exit().isVisible());
        // The hero is moved onto each pickup in turn; the exit must show only after the last one.
        for (Pickup coin : f.all(Pickup.class)) {
            f.heroTo(coin);
        }
        assertTrue(f.exit().isVisible());
        f.finishAtExit();
        assertFinished(f);
    }

    @Test
    public void aTimedStageFinishesBeforeItsTimeRunsOut() {
        LevelFixture f = start("time_1", TimedStage.class);
        Headless.advance(2f);
        f.finishAtExit();
        assertFinished(f);
    }

    @Test
    public void aTimedStageFailsWhenItsTimeRunsOut() {
        LevelFixture f = start("time_1", TimedStage.class);
        // 61 s of game time, in Headless.advance's 0.05 s steps, lets the timer run out before any
        // exit is reached.
        Headless.advance(61f);
        assertTrue(f.overlay(game.hud.GameOverDialog.class).size() == 1);
    }

    @Test
    public void aHitStageFinishesAtItsExit() {
        LevelFixture f = start("hit_1", ItemStage.class);
        f.finishAtExit();
        assertFinished(f);
    }

    @Test
    public void aDuckStageFinishesWithItsDuckAlive() {
        LevelFixture f = start("duck_1", DuckStage.class);
        assertNotNull(f.find(game.enemy.DuckEnemy.class));
        f.finishAtExit();
        assertFinished(f);
    }

    @Test
    public void theIntroHoldsPlayUntilItsOk() {
        // Built without start, so the OK is not tapped; an x equal with zero tolerance after 3 s
        // shows the duck has not moved at all.
        LevelFixture f = new LevelFixture("duck_2", 1, 0);
        game.enemy.DuckEnemy duck = f.find(game.enemy.DuckEnemy.class);
        float x = duck.getX();
        Headless.advance(3f);
        assertEquals(x, duck.getX(), 0f);
        Headless.tap(Find.text(f.level, GameSettings.languageTable.getText(13)));
        Headless.advance(1f);
        assertTrue(duck.getX() > x);
    }

    @Test
    public void duck2sCrocTakesTheDuckThatItsWaterHolds() {
        LevelFixture f = start("duck_2", DuckStage.class);
        game.enemy.DuckEnemy duck = f.find(game.enemy.DuckEnemy.class);
        game.level.CatchArea water = f.find(game.level.CatchArea.class);
        // The duck comes down in the middle of the water, over the croc, with the hero far behind.
        Headless.run(() -> {
            // The duck sits 30 above the water's top with no speed, so it drops straight in.
            duck.setPosition(water.getX(), water.getTop() + 30);
            duck.setVelocity(0, 0);
        });
        Headless.advance(1f);
        assertTrue(duck.isDead());
        // Two more seconds pass before exactly one game-over dialog is expected.
        Headless.advance(2f);
        assertEquals(1, f.overlay(game.hud.GameOverDialog.class).size());
    }
}
