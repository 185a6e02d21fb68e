/*
 * Has the owner track the nearest reachable idle enemy. Every 0.5 seconds it rescans visible
 * actors, firing event 1 when a target is acquired and event 2 when it is lost. While a target
 * exists it turns toward it every 0.5 seconds and, at random 0.3–1 second intervals, triggers a
 * launch when hasClearLine passes within 256 units.
 */
package app.ai;

import com.badlogic.gdx.math.MathUtils;

import java.util.Iterator;

import app.collision.GameActor;
import game.enemy.BaseEnemy;
import game.enemy.CharacterActor;
import game.enemy.MonkeyEnemy;

public class TargetTrackingBehavior extends Behavior {
    private GameActor target;
    private float turnTimer;
    private float flipTimer = 0.0f;
    private float scanTimer = 0.1f;
    private float scanRange = 500.0f;

    private void triggerAction() {
        if (this.owner instanceof MonkeyEnemy) {
            ((MonkeyEnemy) this.owner).launch();
        }
    }

    /**
     * Passes when the target is within f horizontally, the owner's x scale points toward it (equal
     * x passes), bottoms differ by at most 128, and canReach(owner, target, 10, f) holds.
     */
    private boolean hasClearLine(float f) {
        float x = this.target.getX() - this.owner.getX();
        float y = this.target.getBottom() - this.owner.getBottom();
        if (Math.abs(x) > f) {
            return false;
        }
        if (x > 0.0f && this.owner.getScaleX() < 0.0f) {
            return false;
        }
        if (x < 0.0f && this.owner.getScaleX() > 0.0f) {
            return false;
        }
        if (y > 128.0f) {
            return false;
        }
        if (y < -128.0f) {
            return false;
        }
        return this.owner.getWorld().canReach(this.owner, this.target, 10, f);
    }

    private void findTarget() {
        Iterator iterator = this.owner.getWorld().getVisibleActors().iterator();
        GameActor nearest = null;
        float f = 0.0f;
        while (iterator.hasNext()) {
            GameActor candidate = (GameActor) iterator.next();
            if (candidate instanceof BaseEnemy) {
                BaseEnemy baseEnemy = (BaseEnemy) candidate;
                // Candidates must be live BaseEnemy actors in idle state, with a bottom from 70
                // below to 100 above the owner's, closer than scanRange (500) horizontally and
                // reachable within scanRange + 100; the smallest horizontal distance wins, and
                // ties keep the first found.
                if (!baseEnemy.isDead() && baseEnemy.isIdleState()) {
                    float dy = candidate.getBottom() - this.owner.getBottom();
                    if (dy > -70.0f && dy < 100.0f) {
                        float x = candidate.getX() - this.owner.getX();
                        if (Math.abs(x) < this.scanRange && this.owner.getWorld().canReach(this.owner, candidate, 10, this.scanRange + 100.0f)) {
                            if (nearest == null) {
                                nearest = candidate;
                                f = Math.abs(x);
                            } else if (Math.abs(x) < f) {
                                nearest = candidate;
                                f = Math.abs(x);
                            }
                        }
                    }
                }
            }
        }
        // Switching from one target straight to another fires neither event; losing the target
        // also stops movement.
        if (this.target != null && nearest == null) {
            fire(2);
            steerActor(0.0f);
        }
        if (this.target == null && nearest != null) {
            fire(1);
        }
        this.target = nearest;
    }

    private void steerActor(float f) {
        if (this.owner instanceof CharacterActor) {
            ((CharacterActor) this.owner).setMoveDirection(f);
        }
    }

    @Override // app.ai.Behavior
    public void update(float f) {
        this.scanTimer -= f;
        if (this.scanTimer < 0.0f) {
            this.scanTimer = 0.5f;
            findTarget();
        }
        if (this.target != null) {
            this.turnTimer -= f;
            if (this.turnTimer < 0.0f) {
                this.turnTimer = 0.5f;
                // The owner is cast to CharacterActor while tracking, so it must be one; target x
                // 100 with owner x 300 steers −1.
                if (!((CharacterActor) this.owner).isBusy()) {
                    if (this.target.getX() < this.owner.getX()) {
                        steerActor(-1.0f);
                    } else {
                        steerActor(1.0f);
                    }
                }
            }
            this.flipTimer -= f;
            if (this.flipTimer < 0.0f && !((CharacterActor) this.owner).isBusy()) {
                this.flipTimer = MathUtils.random(0.3f, 1.0f);
                if (hasClearLine(256.0f)) {
                    triggerAction();
                }
            }
        }
    }

    public GameActor getTarget() {
        return this.target;
    }
}
