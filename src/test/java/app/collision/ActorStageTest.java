/*
 * Tests the collision world of ActorStage in a headless run: moving bodies meeting, a body falling
 * onto static ground, rays and sweeps against static walls, and quad tree lookups by region.
 */
package app.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.screen.BaseGame;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import testsupport.Headless;

public class ActorStageTest {

    /** A body that counts its contacts with other actors and its landings. */
    static class Body extends GameActor {
        int contacts;
        int landings;

        Body(float x, float y, float w, float h) {
            setBodySize(w, h);
            setPosition(x, y);
        }

        @Override
        public void onContact(GameActor other) {
            contacts++;
            // Counts before passing the contact on, so GameActor's own handling still runs.
            super.onContact(other);
        }

        @Override
        public void onLanded(Array others) {
            landings++;
        }
    }

    private static ActorStage newWorld() {
        BaseGame.worldWidth = 800;
        BaseGame.worldHeight = 480;
        return Headless.call(() -> {
            ActorStage world = new ActorStage() {
                {
                    // The batch is given in an instance initializer, so each world is ready once
                    // built.
                    initStages(new SpriteBatch());
                }
            };
            return world;
        });
    }

    private static void step(ActorStage world, int frames) {
        Headless.run(() -> {
            // A fixed step of 0.016 s keeps each run repeatable.
            for (int i = 0; i < frames; i++) world.render(0.016f);
        });
    }

    @Test
    public void movingBodiesThatMeetGetContactCallbacksAndEndApart() {
        ActorStage world = newWorld();
        Body a = new Body(300, 240, 40, 40);
        Body b = new Body(500, 240, 40, 40);
        Headless.run(() -> {
            // The spatial index is set up before any body is added to the world.
            world.initSpatialIndex(1000, 1000, 1);
            for (Body body : new Body[] {a, b}) {
                body.setGravityScale(0);
                world.addActor(body);
            }
            // Edges start 160 apart and close at 600 units/s, so they meet after about 0.27 s,
            // near frame 17 of 60.
            a.setVelocity(300, 0);
            b.setVelocity(-300, 0);
        });
        step(world, 60);
        assertTrue(a.contacts > 0);
        assertTrue(b.contacts > 0);
        // They end touching, not overlapping, and no longer close in on each other.
        assertTrue(a.getRight() <= b.getLeft() + 0.001f);
        // a's velocity not above b's means they no longer approach each other.
        assertTrue(a.getVelocityX() <= b.getVelocityX());
    }

    @Test
    public void fallingBodyComesToRestOnStaticGround() {
        ActorStage world = newWorld();
        Body box = new Body(400, 300, 40, 40);
        GameActor ground = new GameActor();
        ground.setBodySize(800, 40);
        ground.setPosition(400, 100);
        Headless.run(() -> {
            world.addStaticBody(ground);
            world.addActor(box);
        });
        // The box starts 200 above the ground; 120 frames give it about 1.9 s to fall and settle.
        step(world, 120);
        assertEquals(ground.getTop(), box.getBottom(), 0.5f);
        assertEquals(100, ground.getY(), 0f);
        assertEquals(0, box.getVelocityY(), 30f);
        assertFalse(box.isFalling());
        // Landing must record the ground body and fire onLanded exactly once.
        assertEquals(ground, box.getGround());
        assertEquals(1, box.landings);
    }

    @Test
    public void castRayStopsAtTheFirstStaticBodyAndSweepsStopAtWalls() {
        ActorStage world = newWorld();
        GameActor near = new GameActor();
        near.setBodySize(20, 200);
        near.setPosition(300, 240);
        GameActor far = new GameActor();
        far.setBodySize(20, 200);
        far.setPosition(600, 240);
        Headless.run(() -> {
            world.addStaticBody(far);
            world.addStaticBody(near);
        });
        step(world, 1);
        // A ray from (100, 240) along +x hits near first even though far was added first; the
        // distance is near's left edge minus 100.
        float hit = world.castRay(100, 240, 1, 0, 2, 1000);
        assertEquals(near.getLeft() - 100, hit, 2f);
        // -1 means no hit: at height 400 the ray passes above both walls.
        assertEquals(-1f, world.castRay(100, 400, 1, 0, 2, 1000), 0f);
        // sweepTo is false when a wall blocks the path, as near does at height 240.
        assertFalse(world.sweepTo(100, 240, 450, 240, 10, 1000, -1));
        assertTrue(world.sweepTo(100, 400, 450, 400, 10, 1000, -1));
        // Both bodies lie between the walls, so nothing blocks them; a start at 200 puts near
        // between the two.
        assertTrue(world.canReach(new Body(350, 240, 10, 10), new Body(500, 240, 10, 10), 10, 1000));
        assertFalse(world.canReach(new Body(200, 240, 10, 10), new Body(500, 240, 10, 10), 10, 1000));
    }

    @Test
    public void quadTreeRetrievesTheBodiesOfARegionOnly() {
        BaseQuadNode tree = new BaseQuadNode(0, 0, 0, 1000, 1000);
        Array<Body> lowerLeft = new Array<>();
        Array<Body> upperRight = new Array<>();
        for (int i = 0; i < 10; i++) {
            Body l = new Body(50 + i * 40, 100, 10, 10);
            Body u = new Body(600 + i * 30, 800, 10, 10);
            lowerLeft.add(l);
            upperRight.add(u);
            tree.insert(l);
            tree.insert(u);
        }
        // A strip along the lower-left bodies: every one of them may touch it, none of the others.
        Array found = tree.retrieve(new Array(), new Body(240, 100, 480, 40));
        for (Body l : lowerLeft) assertTrue(found.contains(l, true));
        for (Body u : upperRight) assertFalse(found.contains(u, true));
    }
}
