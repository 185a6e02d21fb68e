/*
 * Tests how ActorStage treats bodies that are not collidable or not enabled, using three
 * weightless zones placed on the same spot.
 */
package app.collision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.screen.BaseGame;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import org.junit.Test;

import testsupport.Headless;

public class OverlapTest {

    /** Counts the overlaps and the contacts it gets. */
    static class Zone extends GameActor {
        int overlaps;
        int contacts;

        Zone(float x, float y) {
            setBodySize(40, 40);
            setPosition(x, y);
            setGravityScale(0);
        }

        @Override
        public void onOverlap(GameActor other) {
            overlaps++;
        }

        @Override
        public void onContact(GameActor other) {
            contacts++;
            super.onContact(other);
        }
    }

    @Test
    public void aZoneThatIsNotCollidableIsTouchedButNotPushedAndADisabledHitboxHitsNothing() {
        BaseGame.worldWidth = 800;
        BaseGame.worldHeight = 480;
        ActorStage world = Headless.call(() -> new ActorStage() {
            {
                initStages(new SpriteBatch());
            }
        });
        // All three start at (400, 240), so they overlap from the first frame.
        Zone trigger = new Zone(400, 240);
        Zone hitbox = new Zone(400, 240);
        Zone walker = new Zone(400, 240);
        Headless.run(() -> {
            // A zone that is not collidable is reported by onOverlap and onContact but is not
            // pushed apart.
            trigger.setCollidable(false);
            // A disabled hitbox gets no contacts until it is enabled again.
            hitbox.setEnabled(false);
            for (Zone z : new Zone[] {trigger, hitbox, walker}) world.addActor(z);
            for (int i = 0; i < 5; i++) world.render(0.016f);
        });
        // The trigger is told of the walker but neither pushes the other; the switched-off hitbox
        // hits nothing.
        assertTrue(trigger.overlaps > 0);
        assertTrue(trigger.contacts > 0);
        // Its x stays at 400, so the walker did not push it.
        assertEquals(400, trigger.getX(), 0.01f);
        assertEquals(0, hitbox.contacts);
        Headless.run(() -> {
            hitbox.setEnabled(true);
            // One more frame after enabling is enough for the hitbox to be touched.
            world.render(0.016f);
        });
        assertTrue(hitbox.contacts > 0);
    }
}
