package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.ralronix.poconghunter3.GamePrefs;

import app.collision.GameActor;
import game.hud.GameOverDialog;
import game.map.LevelMapStage;
import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

/** How a level ends: the finished level's reward, the checkpoint kept for the map, the Game Over. */
public class LevelEndTest {

    @After
    public void stop() {
        LevelFixture.close();
    }

    /** GameController shows the interstitial (platform event 11) for a result of 1. */
    @Test
    public void yeyAfterAFinishedLevelAsksForTheInterstitial() {
        LevelFixture f = new LevelFixture("test_level", 2, 3);
        f.finishAtExit();
        assertEquals(1, f.last(LevelScreen.TYPE_PORTAL).getIntValue());
    }

    /** After a checkpoint and a quit, the stage map offers to continue the level from it. */
    @Test
    public void aCheckpointReachedIsOfferedOnTheStageMap() {
        Headless.run(() -> {
            GamePrefs.getInstance().setPpggrrsst(2);
            GamePrefs.getInstance().setPggllvvliidi(3);
        });
        LevelFixture f = new LevelFixture("test_level", 2, 3);
        f.heroTo(f.byId(4));
        LevelFixture.close();

        LevelMapStage stageMap = MenuFixture.show(() -> new LevelMapStage(2, "stage2"), (e, d) -> { });
        Headless.tap(Find.text(stageMap, "3"));
        assertNotNull(Find.text(stageMap, "Lanjutkan dari checkpoint?"));
    }

    @Test
    public void gameOverShowsTheTimePlayed() {
        LevelFixture f = new LevelFixture("test_level");
        LevelScreen.totalCoins = 10;
        Headless.advance(4f);
        Headless.run(() -> f.level.player.attack(new GameActor(), 1000, 0, 0));
        Headless.advance(3f);
        GameOverDialog dialog = f.overlay(GameOverDialog.class).get(0);
        String time = Headless.call(() -> Find.ofType(dialog, Label.class).stream()
                .map(l -> l.getText().toString()).filter(t -> t.startsWith("- Waktu")).findFirst().get());
        assertFalse(time, time.equals("- Waktu : 0 detik"));
    }

    /** The hero's death clip, played to its end, tells the level he is dead (Hero.RESUME_ATTACK_EVENT). */
    @Test
    public void theEndOfTheDeathClipIsToldToTheLevel() {
        LevelFixture f = new LevelFixture("test_level");
        java.util.List<Integer> events = new java.util.ArrayList<>();
        Headless.run(() -> {
            f.level.addHandler((actor, event, data) -> events.add(event));
            f.level.player.attack(new GameActor(), 1000, 0, 0);
        });
        for (int i = 0; i < 60 && !events.contains(game.enemy.Hero.RESUME_ATTACK_EVENT); i++) {
            Headless.advance(0.1f);
        }
        assertTrue(events.contains(game.enemy.Hero.RESUME_ATTACK_EVENT));
    }

    /** The secret level hides its menu overlay after a death on its short path. */
    @Test
    public void aDeathOnTheSecretLevelHidesTheHud() {
        LevelFixture f = new LevelFixture("level_5-7b");
        Headless.run(() -> f.level.player.attack(new GameActor(), 1000, 0, 0));
        Headless.advance(3f);
        assertEquals(1, f.overlay(GameOverDialog.class).size());
        assertFalse(f.level.hud.isVisible());
    }
}
