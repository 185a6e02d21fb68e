/*
 * Wanders a character back and forth within range (384) of homeX. When the idle timer runs out and
 * the owner is not busy, it picks a new target x and walks toward it for up to 4 seconds via
 * setMoveDirection; startMove lets a caller set the target and duration instead.
 */
package app.ai;

import com.badlogic.gdx.math.MathUtils;

import app.collision.ActorStage;
import game.enemy.CharacterActor;

public class RandomWanderBehavior extends Behavior {
    private float homeX;
    private float idleTimer;
    private float moveTimer;
    private float range = 384.0f;
    private float targetX;
    private ActorStage world;

    public RandomWanderBehavior(ActorStage actorStage, float f) {
        this.homeX = f;
        this.world = actorStage;
        // A first target is picked only if owner is already set at construction.
        if (this.owner != null) {
            pickTarget();
        }
    }

    /**
     * Retries until the target is at least 128 units from the owner, giving up after 32 picks and
     * keeping the last one.
     */
    private void pickTarget() {
        int i = 0;
        do {
            // When the spot beyond the facing side is blocked, the pick comes from the other half
            // of the range; with a positive x scale that is homeX − 384 to homeX.
            if (canMoveAhead()) {
                if (this.owner.getScaleX() > 0.0f) {
                    this.targetX = MathUtils.random(this.homeX - this.range, this.homeX);
                } else {
                    this.targetX = MathUtils.random(this.homeX, this.homeX + this.range);
                }
            } else {
                this.targetX = MathUtils.random(this.homeX - this.range, this.homeX + this.range);
                // A target on a side whose adjacent spot is blocked is redrawn from the opposite
                // half.
                if (this.targetX > this.owner.getX()) {
                    if (!this.world.isFreeOfStatic(this.owner.getRight() + 32.0f, this.owner.getY(), -1)) {
                        this.targetX = MathUtils.random(this.homeX - this.range, this.homeX);
                    }
                } else if (!this.world.isFreeOfStatic(this.owner.getLeft() - 32.0f, this.owner.getY(), -1)) {
                    this.targetX = MathUtils.random(this.homeX, this.homeX + this.range);
                }
            }
            int next = i + 1;
            if (i > 30) {
                return;
            } else {
                i = next;
            }
        } while (Math.abs(this.targetX - this.owner.getX()) < 128.0f);
    }

    /**
     * Returns true when the point 32 units beyond the side the x scale points to is not free of
     * static geometry.
     */
    private boolean canMoveAhead() {
        if (this.owner.getScaleX() > 0.0f) {
            return !this.world.isFreeOfStatic(this.owner.getRight() + 32.0f, this.owner.getY(), -1);
        }
        return !this.world.isFreeOfStatic(this.owner.getLeft() - 32.0f, this.owner.getY(), -1);
    }

    @Override // app.ai.Behavior
    public void update(float f) {
        this.idleTimer -= f;
        // The owner is cast to CharacterActor here without a check, so it must be one; each new
        // pick also sets the next idle wait to 1–4 seconds.
        if (this.idleTimer < 0.0f && !((CharacterActor) this.owner).isBusy()) {
            this.idleTimer = MathUtils.random(1.0f, 4.0f);
            this.moveTimer = 4.0f;
            pickTarget();
        }
        if (this.moveTimer > 0.0f) {
            this.moveTimer -= f;
            if (this.owner instanceof CharacterActor) {
                // A 5-unit dead zone stops it near the target: target 300 with x 296 gives
                // direction 0.
                if (this.targetX > this.owner.getX() + 5.0f) {
                    ((CharacterActor) this.owner).setMoveDirection(1.0f);
                } else if (this.targetX < this.owner.getX() - 5.0f) {
                    ((CharacterActor) this.owner).setMoveDirection(-1.0f);
                } else {
                    ((CharacterActor) this.owner).setMoveDirection(0.0f);
                }
            }
            if (this.moveTimer <= 0.0f) {
                ((CharacterActor) this.owner).setMoveDirection(0.0f);
            }
        } else if (!((CharacterActor) this.owner).isBusy()) {
            ((CharacterActor) this.owner).setMoveDirection(0.0f);
        }
    }

    /** Whether it is waiting before its next random pick. */
    public boolean isIdle() {
        return this.idleTimer > 0.0f;
    }

    public void resetIdle() {
        this.idleTimer = 0.0f;
    }

    public void startMove(float f, float f2) {
        this.moveTimer = f2;
        // Idle lasts 1 second longer than the move, so no random pick replaces the given target
        // until then; f2 = 2 gives idle 3.
        this.idleTimer = 1.0f + f2;
        this.targetX = f;
    }
}
