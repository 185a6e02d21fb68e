/*
 * Tests that a weightless body driven by PathFollowBehavior moves along its waypoints in a
 * headless stage and tells its listener once when the path ends.
 */
package app.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.collision.ActorStage;
import app.collision.GameActor;
import app.screen.BaseGame;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import org.junit.Test;

import testsupport.Headless;

public class PathFollowBehaviorTest {

    /** A flying body that runs its behaviour each frame, as characters run their effects. */
    static class Flyer extends GameActor {
        final PathFollowBehavior path = new PathFollowBehavior();

        Flyer() {
            setBodySize(40, 40);
            setGravityScale(0);
            // Attaching binds the behaviour to this body before any waypoints are set.
            path.attach(this);
        }

        @Override
        public void update(float delta) {
            path.update(delta);
        }
    }

    @Test
    public void followsItsWaypointsAndReportsTheEnd() {
        BaseGame.worldWidth = 800;
        BaseGame.worldHeight = 480;
        ActorStage world = Headless.call(() -> new ActorStage() {
            {
                initStages(new SpriteBatch());
                initSpatialIndex(2000, 2000, 1);
            }
        });
        Flyer flyer = new Flyer();
        int[] ended = {0};
        // The listener counts its calls in an array, since a lambda cannot assign to a captured
        // local.
        flyer.path.setListener(id -> ended[0]++);
        Headless.run(() -> {
            flyer.setPosition(100, 100);
            world.addActor(flyer);
            // Waypoints are flat x, y pairs: right to (400, 100), then up to (400, 300).
            flyer.path.setWaypoints(new float[] {400, 100, 400, 300});
        });
        Headless.run(() -> {
            // 240 frames of 0.016 s run about 3.8 s of play.
            for (int i = 0; i < 240; i++) world.render(0.016f);
        });
        // Within 64 units of the last waypoint it stops following and fires event 0 once.
        assertTrue(flyer.getX() > 300);
        assertTrue(flyer.getY() > 200);
        assertEquals(1, ended[0]);
    }
}
