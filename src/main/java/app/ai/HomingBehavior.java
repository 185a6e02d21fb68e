/*
 * Steers the owner toward a target actor each update by adding acceleration along the offset to
 * the target, then capping speed. With a positive floorGap it also probes straight down and pushes
 * the owner upward when the floor is that close.
 */
package app.ai;

import com.badlogic.gdx.math.Vector2;

import app.collision.ActorStage;
import app.collision.GameActor;
import app.game4.HitResult;

public class HomingBehavior extends Behavior {
    private float accel = 2000.0f;
    private GameActor target;
    private float floorGap;
    private final Vector2 direction = new Vector2();
    private float maxSpeed = 200.0f;
    private float speedScale = 1.0f;

    /**
     * Adds accel × dt along (f, f2) to the owner's velocity (dt 0.016 adds 32 units), then caps
     * its length at speedScale × maxSpeed, 200 by default.
     */
    private void steer(float f, float f2, float f3) {
        Vector2 vector2 = this.direction;
        vector2.set(f, f2);
        vector2.setLength(this.accel * f3);
        Vector2 velocity = this.owner.getVelocity();
        velocity.add(vector2);
        float f4 = this.speedScale * this.maxSpeed;
        if (velocity.len2() > f4 * f4) {
            velocity.setLength(f4);
        }
        if (this.floorGap > 0.0f) {
            ActorStage world = this.owner.getWorld();
            if (world != null) {
                float distance = world.castRay(this.owner.getX(), this.owner.getBottom(), 0.0f, -1.0f, 32.0f, this.floorGap + 32.0f);
                // A ray result above -1 counts as a hit, and a hit within floorGap adds 1600 × dt
                // of upward velocity.
                if (distance > -1.0f && distance <= this.floorGap) {
                    velocity.y += f3 * 1600.0f;
                }
            }
        }
        this.owner.setVelocity(velocity);
    }

    public void setMaxSpeed(float f) {
        this.maxSpeed = f;
    }

    public void setTarget(GameActor gameActor) {
        this.target = gameActor;
    }

    @Override // app.ai.Behavior
    public void onEvent(HitResult hitResult) {
        super.onEvent(hitResult);
        if (hitResult == HitResult.hitGround) {
            this.owner.setVelocityY(40.0f);
        }
    }

    @Override // app.ai.Behavior
    public void update(float f) {
        if (this.target != null) {
            steer(this.target.getX() - this.owner.getX(), this.target.getY() - this.owner.getY(), f);
        }
    }
}
