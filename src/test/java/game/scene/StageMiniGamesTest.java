package game.scene;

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

/** Mini-games that GameController joins to other maps: the stage 7 maze and the direction puzzle. */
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
        Headless.run(() -> maze.getPlayer().setPosition(1536, maze.getPlayer().getY()));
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
}
