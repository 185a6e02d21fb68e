package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game4.Inventory;
import app.screen.BaseScreen;

import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.Npc;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;

/**
 * The story's talks, read from the maps' and npcs' data, end chapter 0 (house 3's sleeper opens
 * the training house in vill_0) and open place "1-1" (vill_1_house_1's elder gives the bananas,
 * vill_1's Kun takes them).
 */
public class StoryChainTest {

    @After
    public void close() {
        LevelFixture.close();
    }

    /** The npc's talk as the hero opens it: its dialog, with rows, shown in the dialog box. */
    private static void talk(LevelScreen level, Npc npc) {
        Headless.run(() -> level.handleTargetDetected(npc));
        assertTrue(level.dialogBox != null);
        assertFalse(Headless.call(() -> npc.getDialogBuffer().trim().isEmpty()));
    }

    private static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!Headless.call(condition) && System.currentTimeMillis() < deadline) {
            Headless.advance(0.2f);
        }
        assertTrue(Headless.call(condition));
    }

    @Test
    public void theSleepersTalkUnlocksTheTrainingHouse() {
        LevelFixture house = new LevelFixture("vill_0_house_3");
        LevelScreen level = house.level;
        Npc sleeper = level.findSceneByFile("v1_p3");
        assertEquals("v1_p3", Headless.call(sleeper::getDialogText));

        // The first talk sends him out and back (sped up here); back, he tells the way.
        talk(level, sleeper);
        Headless.run(() -> {
            sleeper.setMaxSpeed(3000);
            level.restartFromCheckpoint(sleeper, -1);
            // Talking to him during his walk starts nothing.
            level.handleTargetDetected(sleeper);
        });
        assertNull(level.dialogBox);
        waitFor(() -> "v1_p3_b".equals(sleeper.getDialogText()) && level.dialogBox != null);
        assertFalse(Headless.call(() -> sleeper.getDialogBuffer().trim().isEmpty()));
        Headless.run(() -> level.restartFromCheckpoint(sleeper, -1));

        // His door tells vill_0 to open the training: house 2's door unlocks.
        Door out = house.find(Door.class);
        Headless.run(out::closeDoor);
        BaseScreen.ScreenData message = house.last(LevelScreen.EVENT_POPUP);
        LevelFixture.close();
        LevelFixture vill0 = new LevelFixture("vill_0");
        LevelScreen village = vill0.level;
        Door training = null;
        for (Door door : vill0.all(Door.class)) {
            if (door.getMapName().equals("vill_0_house_2")) {
                training = door;
            }
        }
        assertTrue(training.locked);
        Headless.run(() -> village.restoreState("vill_0_house_3", message));
        assertFalse(training.locked);
        assertTrue(Headless.call(() -> GamePrefs.getInstance().isHrrnshFlag()));
    }

    @Test
    public void theEldersBananasFeedKunAndOpenPlaceOneOne() {
        LevelFixture house = new LevelFixture("vill_1_house_1");
        Npc elder = house.level.findSceneByFile("npc5");
        assertEquals("vill_1_p1", Headless.call(elder::getDialogText));
        talk(house.level, elder);
        Headless.run(() -> house.level.restartFromCheckpoint(elder, -1));
        waitFor(() -> Inventory.getInstance().hasItem(5));
        LevelFixture.close();

        LevelScreen village = new LevelFixture("vill_1").level;
        Npc kun = village.findSceneByFile("kun");
        assertEquals("vill_1_kun", Headless.call(kun::getDialogText));
        talk(village, kun);
        // Answer 0 gives him the bananas; he fetches them and the quest that opens "1-1" is done.
        Headless.run(() -> village.restartFromCheckpoint(kun, 0));
        waitFor(() -> GamePrefs.getInstance().isKunQuestDone());
        // The banana he took left the bag and the level.
        assertFalse(Headless.call(() -> Inventory.getInstance().hasItem(5)));
        assertTrue(Headless.call(() -> Find.ofType(village, game.item.Pickup.class).stream().noneMatch(p -> p.getId() == 5)));
        // He runs off the map's right end, and only then is the hero free to play on.
        waitFor(() -> !village.player.isRecovering());
        assertTrue(Headless.call(kun::getX) > village.getMapWidth());
    }

    /**
     * Stage 10, part 2, keris taken: in level_5-7b the map's hazards near the qris bubble set off
     * the light, and the keris comes back to the hero before the scene's finish.
     */
    @Test
    public void theQrisHazardsGiveTheKerisBackInPartTwo() {
        Headless.run(() -> {
            GamePrefs.getInstance().setPpggrrsst(10);
            GamePrefs.getInstance().setSt10Pt(2);
            GamePrefs.getInstance().setLvlvFlag(true);
        });
        LevelFixture qris = new LevelFixture("level_5-7b");
        waitFor(() -> qris.results.contains(game.scene.IntroLevel.finishEventId));
        assertTrue(Headless.call(() -> Inventory.getInstance().hasWeapon(10)));
    }

    /** A hero who jumps high over vill_1's exit (which has no wall behind it) still ends there. */
    @Test
    public void aJumpOverVillOnesExitEndsTheLevel() {
        LevelFixture village = new LevelFixture("vill_1");
        Headless.run(() -> {
            village.level.player.setPosition(village.exit().getX() - 100, 360);
            village.level.player.setVelocity(400, 0);
        });
        Headless.advance(3.5f);
        assertNotNull(Find.text(village.level, "Yey!"));
    }
}
