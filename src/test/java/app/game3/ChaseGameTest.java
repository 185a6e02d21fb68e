package app.game3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralronix.poconghunter3.GameController;

import app.game2.ComicScreen;
import app.game2.GameFonts;
import app.game2.SessionStore;
import app.levels.LevelListScene;
import app.levels.StoreWindow;
import app.pickups.KeyPickup;
import app.screen.BaseScreen;
import game.chase.KuntiEnemy;
import game.chase.PlayerActor;
import game.ui.EndDialog;
import game.ui.StageDialog;
import server.GameServer;
import testsupport.Find;
import testsupport.Headless;

/**
 * The chase mini-game on the headless backend: the title, the stage select with its store, and
 * levels played with the keyboard, all joined by the program's own GameController.
 */
public class ChaseGameTest {

    private static GameController game;
    private static GameServer server;
    /** The results the level screens send to GameController, in order. */
    private static final List<Integer> levelResults = new ArrayList<>();

    /** Runs one of GameController's own steps on the render thread, as its listeners do. */
    private static void controller(String step, Object... args) {
        Headless.run(() -> {
            try {
                Class<?>[] types = new Class<?>[args.length];
                for (int i = 0; i < args.length; i++) {
                    types[i] = args[i] instanceof Integer ? int.class : args[i].getClass();
                }
                Method m = GameController.class.getDeclaredMethod(step, types);
                m.setAccessible(true);
                m.invoke(game, args);
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static Object field(String name) {
        return Headless.call(() -> {
            Field f = GameController.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game);
        });
    }

    @BeforeClass
    public static void startTitle() throws Exception {
        server = new GameServer(0, Paths.get(".")).start();
        System.setProperty("game.server", server.url());
        game = new GameController((event, data) -> { });
        Headless.host(game);
        // The loading screen loads the bundled assets, then the game leaves it for its first screen.
        for (int i = 0; i < 2000 && field("loadingScreen") != null; i++) {
            Headless.frames(1);
        }
        controller("showTitleScreen");
        // The title streams the mini game's atlases and fonts in, one step a frame.
        for (int i = 0; i < 500 && GameFonts.fontSmall == null; i++) {
            Headless.frames(1);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("game.server");
    }

    private static BaseScreen screen() {
        return Headless.call(() -> (BaseScreen) game.getScreen());
    }

    private static void tapButton(String text) {
        Headless.tap(Find.text(screen(), text));
        Headless.advance(0.1f);
    }

    private static PlayerActor player() {
        return Find.ofType(screen(), PlayerActor.class).get(0);
    }

    /** Holds the arrow keys toward the point until the player is within 12 px or time is up. */
    private static void walkTo(float x, float y, float maxSeconds) {
        BaseScreen level = screen();
        for (float t = 0; t < maxSeconds; t += 0.1f) {
            PlayerActor p = player();
            float dx = x - p.getX();
            float dy = y - p.getY();
            if (dx * dx + dy * dy < 144) break;
            Headless.run(() -> {
                press(level, Input.Keys.RIGHT, dx > 6);
                press(level, Input.Keys.LEFT, dx < -6);
                press(level, Input.Keys.UP, dy > 6);
                press(level, Input.Keys.DOWN, dy < -6);
            });
            Headless.advance(0.1f);
        }
        Headless.run(() -> {
            for (int key : new int[]{Input.Keys.RIGHT, Input.Keys.LEFT, Input.Keys.UP, Input.Keys.DOWN}) {
                level.keyUp(key);
            }
        });
    }

    private static void press(BaseScreen level, int key, boolean down) {
        if (down) level.keyDown(key);
        else level.keyUp(key);
    }

    /** The first stage opens with the instructions; their close button resumes the level. */
    private static void closeHelp() {
        for (InstructionsDialog help : Find.ofType(screen(), InstructionsDialog.class)) {
            Headless.tap(Find.ofType(help, com.badlogic.gdx.scenes.scene2d.ui.ImageButton.class).get(0));
        }
        Headless.advance(0.1f);
    }

    private static void startLevel(String name, int stage) {
        controller("showStage", name, stage);
        recordResults();
        Headless.advance(0.2f);
    }

    /** Notes each result the level on screen sends before GameController handles it. */
    private static void recordResults() {
        Headless.run(() -> {
            try {
                BaseScreen level = (BaseScreen) game.getScreen();
                Field f = BaseScreen.class.getDeclaredField("resultListener");
                f.setAccessible(true);
                BaseScreen.ResultListener controller = (BaseScreen.ResultListener) f.get(level);
                level.setResultListener((result, data) -> {
                    levelResults.add(result);
                    controller.onResult(result, data);
                });
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void titleLeadsToStageSelectAndALevelStartsFromIt() {
        controller("showTitleScreen");
        Headless.frames(5);
        tapButton("Play");

        // The opening comic: each page takes a tap once its caption is up.
        while (screen() instanceof ComicScreen) {
            Headless.advance(2.5f);
            for (Actor a : Find.all(screen())) {
                if (a.getClass() == Actor.class) Headless.tap(a);
            }
        }
        assertTrue(screen() instanceof LevelListScene);

        // The first house is unlocked; tapping it starts level_01 with the player on its map.
        Actor house = Find.ofType(screen(), app.widgets.FrameButton.class).get(0);
        Headless.tap(house);
        Headless.advance(0.2f);
        assertTrue(screen() instanceof TitledScreen);
        assertEquals(1, ((LevelScreen) screen()).getStageNumber());
        assertEquals(1, Find.ofType(screen(), PlayerActor.class).size());
    }

    @Test
    public void playerReachesTheExitAndTheLevelIsRecorded() {
        int stage = SessionStore.getInstance().getProgress();
        int coinsBefore = SessionStore.getInstance().getPlayCount();
        startLevel("level_01", stage);
        closeHelp();
        Actor exit = Find.ofType(screen(), ExitButton.class).get(0);
        assertFalse(exit.isVisible());

        // The coin, the key for the door, then the star, which shows the exit.
        walkTo(316, 364, 6);
        walkTo(216, 84, 6);
        walkTo(470, 224, 6);
        walkTo(600, 224, 4);
        walkTo(416, 240, 3);
        assertTrue(exit.isVisible());
        walkTo(exit.getX(), exit.getY(), 6);
        Headless.advance(1.5f);

        assertEquals(coinsBefore + 1, SessionStore.getInstance().getPlayCount());
        assertEquals(1, Find.ofType(screen(), StageDialog.class).size());
        tapButton("Lanjut");
        assertTrue(screen() instanceof LevelListScene);
        assertEquals(stage + 1, SessionStore.getInstance().getProgress());
    }

    @Test
    public void chasingKuntiCatchesThePlayerAndTheLevelIsLost() {
        startLevel("level_02", 2);
        levelResults.clear();
        KuntiEnemy kunti = Find.ofType(screen(), KuntiEnemy.class).get(0);
        // Close in on the patrolling ghost until it sees the player.
        for (int i = 0; i < 40 && !kunti.isChasing(); i++) {
            walkTo(kunti.getX() - 120, kunti.getY(), 0.3f);
            // Standing at the spot, the ghost still needs time to look round.
            Headless.advance(0.1f);
        }
        assertTrue(kunti.isChasing());
        // Walking up to the chasing ghost makes the catch independent of how long it patrols.
        for (int i = 0; i < 40 && !player().isDying(); i++) {
            walkTo(kunti.getX(), kunti.getY(), 0.2f);
            Headless.advance(0.1f);
        }
        // Caught, the scare shows; it is gone when the end dialog opens.
        assertEquals(1, Find.ofType(screen(), JumpScare.class).size());
        Headless.advance(1.5f);

        assertTrue(player().isDying());
        assertTrue(Find.ofType(screen(), JumpScare.class).isEmpty());
        assertEquals(List.of(LevelScreen.ACTION_LEVEL_END), levelResults);
        assertEquals(1, Find.ofType(screen(), EndDialog.class).size());
        tapButton("Ulangi");
        assertEquals(LevelScreen.ACTION_RETRY, (int) levelResults.get(1));
    }

    @Test
    public void aKeyOpensItsDoor() {
        startLevel("level_01", 1);
        closeHelp();
        // Without the key the locked door holds the player west of the wall.
        walkTo(600, 224, 4);
        assertTrue(player().getX() < 512);

        walkTo(216, 84, 6);
        assertTrue(Find.ofType(screen(), KeyPickup.class).isEmpty());
        walkTo(470, 224, 6);
        walkTo(600, 224, 4);
        assertTrue(player().getX() > 544);
    }

    @Test
    public void storeSpendsAPlayAndRefusesWhenNoneAreLeft() {
        controller("showStageSelect");
        Headless.frames(2);
        int spendable = 10 - SessionStore.getInstance().getPlayCount();
        Headless.run(() -> SessionStore.getInstance().setLevelPlayed(spendable));
        int itemsBefore = Inventory.getInstance().getItems().size;

        // The store house is the last tap target on the stage map.
        List<app.widgets.FrameButton> houses = Find.ofType(screen(), app.widgets.FrameButton.class);
        Headless.tap(houses.get(houses.size() - 1));
        Headless.advance(0.2f);
        StoreWindow store = Find.ofType(screen(), StoreWindow.class).get(0);
        // One buy button per card: the donut and the underpants cost 10, the radio 20.
        List<Actor> buy = new ArrayList<>();
        for (com.badlogic.gdx.scenes.scene2d.ui.Label label : Find.ofType(store, com.badlogic.gdx.scenes.scene2d.ui.Label.class)) {
            if (label.getText().toString().equals("Beli")) {
                buy.add(label.getParent());
            }
        }

        Headless.tap(buy.get(0));
        Headless.advance(0.1f);
        assertEquals(0, SessionStore.getInstance().getPlayCount());
        assertEquals(itemsBefore + 1, Inventory.getInstance().getItems().size);

        Headless.tap(buy.get(1));
        Headless.advance(0.1f);
        assertEquals(0, SessionStore.getInstance().getPlayCount());
        assertEquals(itemsBefore + 1, Inventory.getInstance().getItems().size);
    }
}
