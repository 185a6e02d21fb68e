/*
 * Builds a bare ActorStage world, 800 by 480 with no level, and steps it in 0.016 s frames to test
 * two props alone: a thrown shuriken against a static wall, and shaken stones. Each test adds its
 * actors inside Headless.run, records their events through a listener, then checks those events
 * and whether each actor is still in the world.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.collision.ActorStage;
import app.collision.GameActor;
import app.screen.BaseGame;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.IntArray;

import org.junit.Test;

import testsupport.Headless;
import testsupport.MenuFixture;

public class LevelPropsTest {

    /**
     * The world size goes on BaseGame's static fields before the stage is made; initStages then
     * runs with a fresh SpriteBatch inside Headless.call.
     */
    private static ActorStage newWorld() {
        MenuFixture.start();
        BaseGame.worldWidth = 800;
        BaseGame.worldHeight = 480;
        return Headless.call(() -> new ActorStage() {
            {
                initStages(new SpriteBatch());
            }
        });
    }

    private static void step(ActorStage world, float seconds) {
        Headless.run(() -> {
            // Frames run while t is below seconds, so 1 s gives about 63 frames, a little over 1 s
            // of world time.
            for (float t = 0; t < seconds; t += 0.016f) world.render(0.016f);
        });
    }

    private static GameActor wall(float x) {
        GameActor wall = new GameActor();
        wall.setBodySize(20, 300);
        wall.setPosition(x, 240);
        return wall;
    }

    @Test
    public void thrownShurikenStopsAtTheWallReportsTheHitAndGoesTwoSecondsLater() {
        ActorStage world = newWorld();
        IntArray events = new IntArray();
        Shuriken shuriken = Headless.call(Shuriken::new);
        Headless.run(() -> {
            world.addStaticBody(wall(500));
            shuriken.setPosition(300, 240);
            shuriken.setActorListener((actor, eventId, data) -> events.add(eventId));
            world.addActor(shuriken);
            shuriken.setVelocity(600, 0);
        });
        step(world, 1);
        assertTrue(events.contains(Projectile.hitType));
        assertEquals(0, shuriken.getVelocityX(), 0f);
        assertTrue(shuriken.getRight() <= 490.5f);
        assertFalse(shuriken.isSolid());
        assertTrue(world.getActors().contains(shuriken, true));
        // The shuriken meets the wall after about 0.3 s (roughly 190 units at 600 per second).
        // With 1 s plus 1.5 s stepped, its two seconds after the hit have passed.
        step(world, 1.5f);
        assertNull(shuriken.getWorld());
    }

    @Test
    public void shakenStoneCracksAndBreaksWhileAnUnbreakableOneStays() {
        ActorStage world = newWorld();
        IntArray events = new IntArray();
        Stone stone = Headless.call(Stone::new);
        DebrisPiece piece = Headless.call(DebrisPiece::new);
        Headless.run(() -> {
            stone.setPosition(300, 240);
            piece.setPosition(500, 240);
            for (Stone s : new Stone[] {stone, piece}) {
                s.setGravityScale(0);
                // Events from the piece are recorded as -1, so the last check can show that the
                // unbreakable piece sent none.
                s.setActorListener((actor, eventId, data) -> events.add(actor == stone ? eventId : -1));
                world.addActor(s);
                s.shake();
            }
        });
        step(world, 1);
        assertTrue(events.contains(Stone.HIT_EVENT));
        assertFalse(events.contains(Stone.BREAK_EVENT));
        step(world, 1);
        assertTrue(events.contains(Stone.BREAK_EVENT));
        assertNull(stone.getWorld());
        assertFalse(events.contains(-1));
        assertTrue(world.getActors().contains(piece, true));
    }
}
