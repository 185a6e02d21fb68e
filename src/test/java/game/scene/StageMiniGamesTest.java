package game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game4.Inventory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralronix.poconghunter3.GameController;
import com.ralronix.poconghunter3.GamePrefs;
import com.ralronix.poconghunter3.IntroScreen2;
import com.ralronix.poconghunter3.NativeBridge;

import app.collision.GameActor;
import app.game4.GameSettings;

import game.enemy.Npc;
import game.enemy.StepWorshipper;
import game.hud.DialogBox;
import game.hud.GameOverDialog;
import game.level.Door;
import game.level.LevelScreen;
import game.map.MazeLevel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

/**
 * Places that GameController joins to other maps: the stage 7 maze, the direction puzzle, and
 * the elder's house that the won monkey tug leads to.
 */
public class StageMiniGamesTest {
    private GameController game;

    @Before
    public void returningPlayer() throws Exception {
        // The game of the test before is disposed first: its dispose clears the static listener.
        Headless.host(new com.badlogic.gdx.ApplicationAdapter() { });
        Headless.run(() -> Gdx.app.getPreferences("com.ralronix.poconghunter3").clear());
        for (Class<?> c : new Class<?>[] {GamePrefs.class, Inventory.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        NativeBridge.init(new NativeBridge.Callback() {
            @Override
            public void onShow(String screen) {
            }

            @Override
            public void onOpen(String event) {
            }
        });
        game = new GameController((code, o) -> { });
        Headless.run(() -> {
            GamePrefs.getInstance().setLanguage(1);
            GamePrefs.getInstance().setPpggrrsst(7);
            GamePrefs.getInstance().setPggllvvliidi(6);
            GamePrefs.getInstance().flush();
        });
        Headless.host(game);
        waitFor(IntroScreen2.class);
    }

    /** GameController's dispose let go of the fonts and atlases: the menu fixture is made anew. */
    @AfterClass
    public static void backToTheMenuFixture() throws Exception {
        Field f = MenuFixture.class.getDeclaredField("game");
        f.setAccessible(true);
        f.set(null, null);
        MenuFixture.start();
    }

    private <T extends Screen> T waitFor(Class<T> type) {
        for (int i = 0; i < 2000 && !type.isInstance(game.getScreen()); i++) {
            Headless.frames(1);
        }
        assertTrue("showing " + game.getScreen(), type.isInstance(game.getScreen()));
        return type.cast(game.getScreen());
    }

    /** What the program does on its own (the world map's stage 7, a door of vill_ug). */
    private void call(String method, Class<?> param, Object arg) throws Exception {
        Method m = GameController.class.getDeclaredMethod(method, param);
        m.setAccessible(true);
        Headless.call(() -> m.invoke(game, arg));
    }

    @Test
    public void theFirstMazeOfStageSevenIsPlayedToItsExitAndMarkedDone() throws Exception {
        call("showStageLevels", int.class, 7);
        MazeLevel stage = waitFor(MazeLevel.class);
        // The maze buttons come after the level buttons, which are numbered the same way.
        Actor maze1 = Find.all(stage).stream().filter(a -> "1".equals(a.getName())).reduce((a, b) -> b).get();
        Headless.tap(maze1);
        ProximityScene maze = waitFor(ProximityScene.class);
        Headless.run(() -> maze.getPlayer().setPosition(2176, maze.getPlayer().getY()));
        Headless.advance(4f);
        Headless.tap(Find.text(maze, "Yey!"));
        waitFor(MazeLevel.class);
        assertTrue(Headless.call(() -> GamePrefs.getInstance().isMaxeezee(1)));
        assertFalse(Headless.call(() -> GamePrefs.getInstance().isMaxeezee(2)));
    }

    @Test
    public void followingTheHintsThroughEightDoorsLeavesThePuzzle() throws Exception {
        // vill_ug, whose door leads here, can't load yet (its laser pickup is never found), so the
        // test arrives as GameController brings the hero through that door: start, then restore.
        call("startLevel", String.class, "vill_ug_rec");
        DirectionPuzzleLevel puzzle = waitFor(DirectionPuzzleLevel.class);
        Headless.run(() -> puzzle.restoreState("vill_ug", new app.screen.BaseScreen.ScreenData(0, "vill_ug_rec")));
        for (int step = 0; step < 8; step++) {
            Headless.advance(0.5f);
            Door next = Find.ofType(puzzle, Door.class).stream()
                    .filter(d -> d.getMapName().startsWith("vill_ug_rec")).findFirst().get();
            Headless.run(next::closeDoor);
        }
        GuardLevel end = waitFor(GuardLevel.class);
        assertFalse(end.findEnemyById(10).isActive());
    }

    /** Taps the dialog boxes of the screen away, as the player reads them. */
    private static void readDialogs(LevelScreen level) {
        for (int i = 0; i < 40 && Headless.call(() -> !Find.ofType(level, DialogBox.class).isEmpty()); i++) {
            Headless.run(() -> Headless.tap(Find.ofType(level, DialogBox.class).get(0)));
            Headless.advance(0.5f);
        }
    }

    /**
     * After the won tug the hero dies in the elder's house past its checkpoint: the Retry brings
     * him in as he first came, told the round is done, so the elder has his last words and stage
     * 2's first level opens.
     */
    @Test
    public void aRetryInTheEldersHouseAfterTheTugStillOpensStageTwo() throws Exception {
        Headless.run(() -> {
            GamePrefs.getInstance().setPpggrrsst(2);
            GamePrefs.getInstance().setPggllvvliidi(0);
            GamePrefs.getInstance().setKunQuestDone();
        });
        call("startLevel", String.class, "island_1");
        MonkeyTugScreen tug = waitFor(MonkeyTugScreen.class);
        // Old Kun's last line, once the round is won.
        StepWorshipper oldKun = Headless.call(() -> Find.ofType(tug, StepWorshipper.class).get(0));
        Headless.run(() -> {
            oldKun.setVisible(true);
            oldKun.setDialogText("island_1_kun3");
            tug.handleCollected(oldKun, -1);
        });
        for (int i = 0; i < 60 && !(game.getScreen() instanceof BananaScene); i++) {
            Headless.advance(0.25f);
            readDialogs(tug);
        }
        BananaScene house = waitFor(BananaScene.class);
        Headless.run(() -> house.getPlayer().setPosition(784, house.getPlayer().getY()));
        Headless.advance(0.3f);
        // Struck down (a strike within the hero's blinking after another is lost: he is struck again).
        for (int i = 0; i < 40 && Headless.call(() -> Find.ofType(house, GameOverDialog.class).isEmpty()); i++) {
            Headless.run(() -> house.getPlayer().attack(new GameActor(), 1000, 0, 0));
            Headless.advance(0.25f);
        }
        Headless.run(() -> Headless.tap(Find.text(house, GameSettings.languageTable.getText(11))));
        Npc elder = waitFor(BananaScene.class).findSceneByFile("npc5");
        assertEquals("vill_1_p1D", Headless.call(elder::getDialogText));
        Headless.run(() -> house.handleTargetDetected(elder));
        readDialogs(house);
        Headless.advance(1f);
        assertEquals(2, Headless.call(() -> GamePrefs.getInstance().getPpggrrsstValue()).intValue());
        assertEquals(1, Headless.call(() -> GamePrefs.getInstance().getPggllvvValue()).intValue());
    }
}
