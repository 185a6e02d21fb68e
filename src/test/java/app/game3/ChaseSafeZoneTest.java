/*
 * Starts a local GameServer and the real GameController on the headless backend, waits until the
 * loading screen is gone and the title's fonts are loaded, then plays level_03. One test holds the
 * right arrow and samples the player's speed before and inside the safe zone. The other places a
 * Turret just past the zone, routes its events to LevelScreen's private onCannonTick, and checks
 * that the turret locks on only once the player is outside. Private GameController steps and
 * fields are reached by reflection on the render thread.
 */
package app.game3;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralronix.poconghunter3.GameController;

import app.game2.GameFonts;
import app.screen.BaseScreen;
import game.chase.PlayerActor;
import server.GameServer;
import testsupport.Find;
import testsupport.Headless;

/**
 * The chase mini-game's safe zone: it holds the player to a fifth of his speed and hides him from
 * the cannons.
 */
public class ChaseSafeZoneTest {

    private static GameController game;
    private static GameServer server;

    /**
     * Methods are looked up by exact argument classes, except that an Integer is matched as int,
     * so showStage(String, int) resolves; a parameter declared as a supertype of the argument
     * would not be found.
     */
    private static Object call(String name, Object... args) {
        return Headless.call(() -> {
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = args[i] instanceof Integer ? int.class : args[i].getClass();
            }
            Method m = GameController.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(game, args);
        });
    }

    /**
     * Reads a private GameController field; setup polls loadingScreen with it.
     */
    private static Object field(String name) {
        return Headless.call(() -> {
            Field f = GameController.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(game);
        });
    }

    @BeforeClass
    public static void start() throws Exception {
        server = new GameServer(0, Paths.get(".")).start();
        System.setProperty("game.server", server.url());
        game = new GameController((event, data) -> { });
        Headless.host(game);
        // Up to 2000 frames until loadingScreen is null; the cap ends setup even if it never
        // clears.
        for (int i = 0; i < 2000 && field("loadingScreen") != null; i++) {
            Headless.frames(1);
        }
        call("showTitleScreen");
        // Up to 500 frames for the title to load fontSmall.
        for (int i = 0; i < 500 && GameFonts.fontSmall == null; i++) {
            Headless.frames(1);
        }
    }

    @AfterClass
    public static void stop() {
        server.stop();
        System.clearProperty("game.server");
    }

    @Test
    public void theSafeZoneSlowsThePlayerToAFifth() {
        call("showStage", "level_03", 3);
        // Lets the new level run for 0.2 s before its actors are looked up.
        Headless.advance(0.2f);
        BaseScreen level = Headless.call(() -> (BaseScreen) game.getScreen());
        PlayerActor player = Find.ofType(level, PlayerActor.class).get(0);
        Headless.run(() -> level.keyDown(Input.Keys.RIGHT));
        // outside keeps the highest speed seen and inside the lowest, so one fast frame before the
        // zone or one slow frame in it decides each bound.
        float outside = 0;
        float inside = Float.MAX_VALUE;
        // The zone spans x 128 to 224; the player starts at 80 and walks right through it.
        for (int i = 0; i < 60 && player.getX() < 200; i++) {
            Headless.advance(0.05f);
            float speed = Headless.call(() -> player.getVelocity().len());
            // Frames between 110 and 150 straddle the zone's edge at 128 and are skipped, since
            // the speed may still be changing there.
            if (player.getX() < 110) {
                outside = Math.max(outside, speed);
            } else if (player.getX() > 150) {
                inside = Math.min(inside, speed);
            }
        }
        Headless.run(() -> level.keyUp(Input.Keys.RIGHT));
        // For example, 300 outside and 60 inside is a fifth and passes both checks (over 250, at
        // most 61).
        assertTrue("speed before the zone " + outside, outside > 250);
        assertTrue("speed in the zone " + inside, inside <= 61);
    }

    @Test
    public void aCannonLocksOnlyOnAPlayerOutsideTheSafeZone() throws Exception {
        call("showStage", "level_03", 3);
        Headless.advance(0.2f);
        LevelScreen level = Headless.call(() -> (LevelScreen) game.getScreen());
        PlayerActor player = Find.ofType(level, PlayerActor.class).get(0);
        // The map's chaser, who could catch the player outside the zone and end the chase, is taken out.
        Headless.run(() -> Find.ofType(level, game.chase.ChaserEnemy.class).forEach(level::removeActor));
        // onCannonTick is private, so it is found by its parameter types and made accessible.
        Method tick = LevelScreen.class.getDeclaredMethod("onCannonTick", app.collision.GameActor.class, int.class, BaseScreen.ScreenData.class);
        tick.setAccessible(true);
        // A cannon as the map's "cannon" object makes it, beside the safe zone (x 128 to 224).
        Turret turret = Headless.call(() -> {
            Turret t = new Turret();
            t.setPosition(260, player.getY());
            level.addActor(t);
            // Every turret event is forwarded to onCannonTick with this level as receiver;
            // reflection failures become unchecked exceptions.
            t.setActorListener((actor, event, data) -> {
                try {
                    tick.invoke(level, actor, event, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            // x 200 puts the player inside the zone (128 to 224) before any tick runs.
            player.setX(200);
            return t;
        });
        // 1.2 s with the player inside must leave the turret without a target.
        Headless.advance(1.2f);
        assertNull(Headless.call(turret::getTarget));
        Headless.run(() -> player.setX(300));
        // With x 300 past the zone's right edge, polls up to ten times at 0.5 s, 5 s in all, for
        // the lock.
        for (int i = 0; i < 10 && Headless.call(turret::getTarget) == null; i++) {
            Headless.advance(0.5f);
        }
        assertSame(player, Headless.call(turret::getTarget));
    }
}
