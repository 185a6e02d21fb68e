package com.ralronix.poconghunter3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import app.collision.GameActor;
import app.game4.ComicScreen;
import app.game4.Inventory;
import app.game4.LanguageScreen;
import app.widgets.FlagButton;
import game.level.Door;
import game.level.LevelScreen;
import game.map.GameMapScreen;
import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

/** GameController's start on the test backend: the first-run flow and the returning player's menu. */
public class GameControllerTest {
    private GameController game;

    @Before
    public void freshSave() throws Exception {
        // The game of the test before is disposed first: its dispose clears the static listener.
        Headless.host(new ApplicationAdapter() { });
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
    }

    /** The menu fixture's game was replaced here: the next test that uses it makes a fresh one. */
    @AfterClass
    public static void releaseTheFixture() throws Exception {
        Field f = MenuFixture.class.getDeclaredField("game");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lets frames pass until the game shows a screen of this type. */
    private <T extends Screen> T waitFor(Class<T> type) {
        for (int i = 0; i < 2000 && !type.isInstance(game.getScreen()); i++) {
            Headless.frames(1);
        }
        assertTrue("showing " + game.getScreen(), type.isInstance(game.getScreen()));
        return type.cast(game.getScreen());
    }

    @Test
    public void aFirstRunPicksTheLanguageThenShowsTheComic() {
        Headless.host(game);
        LanguageScreen languages = waitFor(LanguageScreen.class);
        FlagButton flag = Find.ofType(languages, FlagButton.class).get(0);
        Headless.tap(flag);
        waitFor(ComicScreen.class);
        assertEquals(1, Headless.call(() -> GamePrefs.getInstance().getLang()).intValue());
    }

    /** After the comic the opening levels end by themselves, one after another, at the main menu. */
    @Test
    public void aFirstRunPlaysTheOpeningLevelsToTheMainMenu() throws Exception {
        Headless.host(game);
        Headless.tap(Find.ofType(waitFor(LanguageScreen.class), FlagButton.class).get(0));
        ComicScreen comic = waitFor(ComicScreen.class);
        Field skip = ComicScreen.class.getDeclaredField("skipButton");
        skip.setAccessible(true);
        for (int i = 0; i < 200 && game.getScreen() == comic; i++) {
            Headless.tap((Actor) skip.get(comic));
            Headless.advance(1);
        }
        String shown = "";
        for (int i = 0; i < 600 && !(game.getScreen() instanceof IntroScreen2); i++) {
            Headless.advance(0.5f);
            Screen s = game.getScreen();
            String now = s instanceof LevelScreen ? ((LevelScreen) s).getMapName() : s.getClass().getSimpleName();
            if (!shown.endsWith(" " + now)) shown += " " + now;
        }
        assertTrue(shown, shown.startsWith(" i_0 i_0b i_0d i_1 i_2 i_3 "));
        assertTrue(shown, game.getScreen() instanceof IntroScreen2);
    }

    @Test
    public void aReturningPlayerGoesFromTheMenuToTheWorldMap() throws Exception {
        Headless.run(() -> {
            GamePrefs.getInstance().setLanguage(0);
            GamePrefs.getInstance().setPpggrrsst(2);
            GamePrefs.getInstance().flush();
        });
        Headless.host(game);
        IntroScreen2 menu = waitFor(IntroScreen2.class);
        Field play = IntroScreen2.class.getDeclaredField("playButton");
        play.setAccessible(true);
        Headless.tap((Actor) play.get(menu));
        waitFor(GameMapScreen.class);
    }

    /**
     * Stage 7 with the house owned: the world map's "0" starts vill_0_house_1, which links vill_0,
     * whose door 30 then leads home, whatever actors were made before: with ten more here vill_0's
     * exit trigger was the 30th made, and a count from 1 gave it door 30's id.
     */
    @Test
    public void aHouseOwnersVillageDoorLeadsHome() throws Exception {
        Headless.run(() -> {
            GamePrefs.getInstance().setLanguage(0);
            GamePrefs.getInstance().setPpggrrsst(7);
            GamePrefs.getInstance().setHouseOwned(true);
            GamePrefs.getInstance().flush();
            for (int i = 0; i < 10; i++) new GameActor();
        });
        Headless.host(game);
        Field play = IntroScreen2.class.getDeclaredField("playButton");
        play.setAccessible(true);
        Headless.tap((Actor) play.get(waitFor(IntroScreen2.class)));
        Headless.tap(Find.ofType(waitFor(GameMapScreen.class), Actor.class).stream()
                .filter(a -> "0".equals(a.getName())).findFirst().get());
        assertEquals("vill_0_house_1", waitFor(LevelScreen.class).getMapName());
        Method findLevel = GameController.class.getDeclaredMethod("findLevel", String.class);
        findLevel.setAccessible(true);
        LevelScreen village = null;
        for (int i = 0; i < 50 && village == null; i++) {
            Headless.advance(0.1f);
            village = (LevelScreen) findLevel.invoke(game, "vill_0");
        }
        LevelScreen linked = village;
        Door door = Headless.call(() -> linked.findActorById(30));
        assertEquals("vill_0_house_hero", door.getMapName());
    }
}
