/*
 * A weapon-seeking enemy that, while unarmed and holding a target, checks once a second whether to
 * leap-kick. To kick it must be in the run state, facing the target and 100 to 200 px away from
 * it. It then drops its random wander behavior and jumps forward at 700 horizontally and 500
 * upward. kickBack reverses that horizontal speed and switches to a second kick state, in which
 * the enemy cannot be attacked.
 */
package game.enemy;

import app.ai.RandomWanderBehavior;
import app.collision.GameActor;

public class KickingEnemy extends WeaponSeekerEnemy {

    /**
     * Starts at 0, so the first kick check runs on the first update that has a target and no
     * weapon; after that it repeats every 1 s.
     */
    private float kickTimer;
    private final AnimState kickState = new AnimState("attack_kick");

    private final AnimState kick2State = new AnimState("attack_kick2");

    public KickingEnemy(String id) {
        super(id);
        kickState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                animation.setAnimation("jump2", false, 1);
            }
        });
        kick2State.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int type) {
                animation.setAnimation("attack_jump", false, 1);
            }
        });
        // Both kick states may move into the jump state.
        kickState.addTransition(jumpState);
        kick2State.addTransition(jumpState);
        setMaxSpeed(100);
    }

    /**
     * Uses target without a null check; the only caller, update, checks it first. Example with
     * scaleX > 0: dx=150 kicks, dx=-150 does nothing because the target is behind, and dx=250 or
     * dx=50 is outside the 100 to 200 px band.
     */
    private void tryKick() {
        if (isFrozen()) {
            return;
        }
        if (state == runState) {
        } else {
            return;
        }
        if (isStunned()) {
            return;
        }
        float dx = target.getX() - getX();
        if (Math.abs(dx) < 200 && Math.abs(dx) > 100) {
            if (dx > 0 && getScaleX() > 0) {
                kick();
            } else if (dx < 0 && getScaleX() < 0) {
                kick();
            }
        }
    }

    private void kick() {
        removeEffect(RandomWanderBehavior.class);
        setMoveDirection(0);
        // The leap speed is applied only if the forced switch into the kick state succeeds.
        if (setState(kickState, true)) {
            if (getScaleX() > 0) {
                setVelocityX(700);
            } else {
                setVelocityX(-700);
            }
            setVelocityY(500);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if (target != null) {
            if (equippedWeapon == null) {
                kickTimer -= delta;
                if (kickTimer < 0) {
                    kickTimer = 1;
                    tryKick();
                }
            }
        }
    }

    @Override
    protected boolean isAttackable() {
        if (state == kick2State) {
            return false;
        }
        return super.isAttackable();
    }

    @Override
    public int attack(GameActor other, float range, float min, float strength) {
        // During the first kick this returns 0 for any actor that lies in the direction the enemy
        // is moving; other cases go to the base attack.
        if (state == kickState) {
            float dx = other.getX() - getX();
            if (dx > 0 && getVelocityX() > 0) {
                return 0;
            }
            if (dx < 0 && getVelocityX() < 0) {
                return 0;
            }
        }
        return super.attack(other, range, min, strength);
    }

    @Override
    protected void faceTarget(GameActor other) {
        // Sets the move direction instead of the scale. A dx of exactly 0 counts as left (-1).
        float dx = other.getX() - getX();
        if (dx > 0) {
            setMoveDirection(1);
        } else {
            setMoveDirection(-1);
        }
    }

    @Override
    protected void setBodySize(String size) {
        super.setBodySize(size);
        // Overrides the dimensions the base set for the size name with fixed values, and shifts
        // the animation down to match.
        setBodySize(35, 70, 45);
        animation.setY(-36);
    }

    public boolean isKicking() {
        return state == kickState;
    }

    public void kickBack() {
        // Example: a horizontal speed of 700 becomes -700 before the second kick state is forced.
        setVelocityX(-getVelocityX());
        setState(kick2State, true);
    }
}
