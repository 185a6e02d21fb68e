/*
 * Gives an enemy a damaging Projectile that rides 70 units ahead of it at its height and is
 * activated when the owner starts a dash at a target in front. The projectile is created on the
 * first update, once the owner is in a world, and destroyed in onRemove; it is switched off again
 * once a SkeletonBoss owner stops dashing.
 */
package app.ai;

import app.collision.GameActor;
import cosmetics.Hat;
import game.enemy.BaseEnemy;
import game.enemy.CharacterActor;
import game.enemy.SkeletonBoss;
import game.enemy.Projectile;

public class TrailEffectBehavior extends Behavior {
    private float cooldown;
    private BaseEnemy owner2;
    private Projectile effect = null;
    private final float attackRange = 400.0f;

    private void checkHit() {
        CharacterActor target = this.owner2.getTarget();
        if (target != null) {
            float x = target.getX() - this.owner2.getX();
            // The target must stand within 3 units of the owner's bottom, lie in the direction of
            // the x scale and be closer than 400; ownerCanDash is tested last, so startDash is
            // called only when all else passes.
            if (Math.abs(target.getBottom() - this.owner2.getBottom()) < 3.0f && (((x > 0.0f && this.owner2.getScaleX() > 0.0f) || (x < 0.0f && this.owner2.getScaleX() < 0.0f)) && Math.abs(x) < 400.0f && ownerCanDash())) {
                // After a started dash, the next check waits 5 seconds instead of 1.
                this.cooldown = 5.0f;
                this.effect.setActive(true);
            }
        }
    }

    private boolean ownerCanDash() {
        BaseEnemy baseEnemy = this.owner2;
        if (baseEnemy instanceof SkeletonBoss) {
            return ((SkeletonBoss) baseEnemy).startDash();
        }
        return false;
    }

    @Override // app.ai.Behavior
    public void onRemove() {
        super.onRemove();
        if (this.effect != null) {
            this.effect.destroy();
            this.effect = null;
        }
    }

    @Override // app.ai.Behavior
    public void attach(GameActor gameActor) {
        super.attach(gameActor);
        if (gameActor instanceof BaseEnemy) {
            this.owner2 = (BaseEnemy) gameActor;
        }
    }

    @Override // app.ai.Behavior
    public void update(float f) {
        // Does nothing unless attached to a BaseEnemy.
        if (this.owner2 != null) {
            if (this.effect == null) {
                this.effect = new Projectile(this.owner2);
                this.owner2.getWorld().addActor(this.effect);
                // Any hat doubles damage, and the spike hat then sets it to 4.
                if (this.owner2.getHat() != null) {
                    this.effect.setDamageScale(2.0f);
                }
                Hat hat = this.owner2.getHat();
                if (hat != null && hat.getId() == Hat.spikeHatId) {
                    this.effect.setDamageScale(4.0f);
                }
            }
            this.cooldown -= f;
            if (this.cooldown < 0.0f) {
                this.cooldown = 1.0f;
                checkHit();
            }
            this.effect.setY(this.owner2.getY());
            if (this.owner2.getScaleX() > 0.0f) {
                this.effect.setX(this.owner2.getX() + 70.0f);
            } else {
                this.effect.setX(this.owner2.getX() - 70.0f);
            }
            if ((this.owner2 instanceof SkeletonBoss) && this.effect.isActive() && !((SkeletonBoss) this.owner2).isDashing()) {
                this.effect.setActive(false);
            }
        }
    }
}
