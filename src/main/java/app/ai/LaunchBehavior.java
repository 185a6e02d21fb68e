/*
 * Sends the owner off at a fixed speed of 900 and, every 0.1 seconds, probes straight down from
 * its bottom, zeroing its vertical velocity once the ray reports a hit within probeHeight.
 */
package app.ai;

import com.badlogic.gdx.math.Vector2;

import app.collision.ActorStage;
import app.collision.GameActor;

public class LaunchBehavior extends Behavior {
    private float checkTimer;
    private float probeHeight = 45.0f;
    private ActorStage world;
    private Vector2 velocity = new Vector2();

    @Override // app.ai.Behavior
    public void attach(GameActor gameActor) {
        super.attach(gameActor);
    }

    @Override // app.ai.Behavior
    public void update(float f) {
        this.checkTimer -= f;
        if (this.checkTimer < 0.0f) {
            // The world is taken from the owner on the first check that runs and kept from then
            // on.
            if (this.world == null) {
                this.world = this.owner.getWorld();
            }
            this.checkTimer = 0.1f;
            if (this.world != null) {
                if (this.world.castRay(this.owner.getX(), this.owner.getBottom(), 0.0f, -1.0f, 10.0f, this.probeHeight) > -1.0f) {
                    this.owner.setVelocityY(0.0f);
                }
            }
        }
    }

    public void launch(float f, float f2) {
        // The first check comes at once, whatever time an earlier launch left on the timer.
        this.checkTimer = 0.0f;
        this.velocity.set(f, f2);
        // Only the direction of (f, f2) is kept: (3, 4) becomes (540, 720).
        this.velocity.setLength(900.0f);
        this.owner.setVelocity(this.velocity);
    }
}
