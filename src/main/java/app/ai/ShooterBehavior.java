/*
 * Makes the owner fire a pooled bullet every 0.2 seconds from a muzzle effect placed on a Spine
 * bone. update first moves the EffectWrapper to the muzzle, mirrored when the owner's x scale is
 * negative, then fires from the wrapper's position, so the muzzle must be placed before fireBullet
 * reads it.
 */
package app.ai;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

import app.collision.GameActor;
import game.enemy.CharacterActor;
import game.level.EffectWrapper;

public class ShooterBehavior extends Behavior {
    private float fireTimer;
    private com.esotericsoftware.spine.Bone weaponOffset;
    private EffectWrapper spawner;
    private Vector2 aimVector = new Vector2();

    /**
     * Non-solid, gravity-free 35 × 35 bullet that lives 0.7 seconds, then destroys itself and
     * returns to the shared pool; at one shot per 0.2 seconds, about four are alive at once.
     */
    public static class ProjectileBullet extends GameActor implements Pool.Poolable {
        private static Pool bulletPool = new Pool() {
            @Override // com.badlogic.gdx.utils.Pool
            protected Object newObject() {
                return new ProjectileBullet();
            }
        };
        private float lifeTimer;
        private GameActor target;

        @Override // app.collision.GameActor
        public void update(float f) {
            super.update(f);
            this.lifeTimer += f;
            if (this.lifeTimer > 0.7f) {
                destroy();
                // Pool.free calls reset, which clears the timer, velocity and target, while the
                // body settings from the constructor carry over into reuse.
                bulletPool.free(this);
            }
        }

        public GameActor getTarget() {
            return this.target;
        }

        public void setTarget(GameActor gameActor) {
            this.target = gameActor;
        }

        @Override // com.badlogic.gdx.utils.Pool.Poolable
        public void reset() {
            this.lifeTimer = 0.0f;
            setVelocity(0.0f, 0.0f);
            this.target = null;
        }

        private ProjectileBullet() {
            this.lifeTimer = 0.0f;
            setBodySize(35.0f, 35.0f);
            setSolid(false);
            setGravityScale(0.0f);
        }
    }

    public ShooterBehavior(EffectWrapper effectWrapper) {
        this.spawner = effectWrapper;
    }

    private void fireBullet(float f, float f2, float f3) {
        if (this.spawner.getWorld() == null) {
            return;
        }
        ProjectileBullet projectileBullet = (ProjectileBullet) ProjectileBullet.bulletPool.obtain();
        // The bullet's target is set to the owner that fired it.
        projectileBullet.setTarget(this.owner);
        projectileBullet.setPosition(f, f2);
        this.aimVector.set(500.0f, 0.0f);
        // Speed 500 angled 25° below horizontal: −25° gives about (453, −211), and 205° mirrors it
        // to (−453, −211).
        if (f3 > 0.0f) {
            this.aimVector.rotateDeg(-25.0f);
        } else {
            this.aimVector.rotateDeg(205.0f);
        }
        projectileBullet.setVelocity(this.aimVector);
        this.spawner.getWorld().addActor(projectileBullet);
    }

    @Override // app.ai.Behavior
    public void attach(GameActor gameActor) {
        super.attach(gameActor);
        if (gameActor instanceof CharacterActor) {
            // Only a CharacterActor owner supplies a bone; without one the muzzle sits at the
            // owner's position.
            this.weaponOffset = ((CharacterActor) gameActor).getDizzyAttach();
        }
    }

    @Override // app.ai.Behavior
    public void update(float f) {
        if (this.owner != null) {
            if (this.weaponOffset != null) {
                float rotation = this.weaponOffset.getWorldRotationX();
                // The (30, −20) muzzle offset is rotated by the bone's world rotation; when
                // mirrored, its x is negated like the bone offset, and the effect rotation 220
                // mirrors −40.
                this.aimVector.set(30.0f, -20.0f);
                this.aimVector.rotateDeg(rotation);
                float x;
                if (this.owner.getScaleX() > 0.0f) {
                    x = this.owner.getX() + this.weaponOffset.getWorldX();
                    this.spawner.getEffect().setRotation(-40.0f);
                } else {
                    x = this.owner.getX() - this.weaponOffset.getWorldX();
                    this.spawner.getEffect().setRotation(220.0f);
                    this.aimVector.x = -this.aimVector.x;
                }
                float y2 = this.owner.getY() + this.weaponOffset.getWorldY();
                this.spawner.setPosition(x + this.aimVector.x, y2 + this.aimVector.y);
            } else {
                float x2 = this.owner.getX();
                this.spawner.getEffect().setRotation(-40.0f);
                this.spawner.setPosition(x2, this.owner.getY());
            }
            this.fireTimer -= f;
            // fireTimer starts at zero, so the first shot goes out on the first update.
            if (this.fireTimer < 0.0f) {
                this.fireTimer = 0.2f;
                fireBullet(this.spawner.getX(), this.spawner.getY(), this.owner.getScaleX());
            }
        }
    }
}
