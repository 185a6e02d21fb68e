/*
 * Runs a ground sword enemy that advances in short steps and swings at targets in front of it. Two
 * countdowns in updateBehavior drive it: one chooses between turning and stepping, and the other
 * polls canStartAttack at a rate set by level. Step movement and the weapon box's active window
 * come from animation events, while the box is moved on every update to follow a weapon bone,
 * mirrored when facing left. The box is created when the enemy is added and removed along with it.
 */
package game.enemy;

import effects.BoneStepEffect;

import app.collision.GameActor;

import com.esotericsoftware.spine.Bone;

import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import app.game4.AssetFiles;
import app.game4.Atlases;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class SwordEnemy extends BaseEnemy {
    protected float tiltAngle;
    protected float turnCooldown;
    private AnimState stepState = new AnimState("step");
    private AnimState attackState = new AnimState("attack");

    /**
     * Countdown to the next turn-or-step choice, reset to a random 1 to 1.3 each time it fires.
     */
    private float idleTimer8;
    private float attackTimer;

    /**
     * Sword hit box created in onAdded. The weapon_on and weapon_off events switch it on and off,
     * and it is switched off whenever attackState exits.
     */
    private Projectile weaponHitbox;
    private Bone weaponBone;

    public SwordEnemy(SpawnData spawnData) {
        super(spawnData);

        setBodySize(35, 160, 45);
        runSpeed = 200;
        walkSpeed = 100;
        setMaxStamina(6);
        damageScale = 0.5f;

        addSpawnItem(new BoneStepEffect());
        addSpawnItem(new BoneStepEffect());

        animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/llgs.skel"));
        animation.setY(-2);
        animation.setScale(1.3f);
        addActor(animation);
        dizzyAttach = animation.findBone("bone12");
        weaponBone = animation.findBone("bone22");

        idleState.addTransition(stepState);
        idleState.addTransition(attackState);

        stepState.addTransition(attackState);

        animation.setEventListener(new SpineActor.NameCallback() {
            private void stopMoving(){
                setMoveDirection(0);
            }

            @Override
            public void onEvent(String name) {
                // A step event moves the enemy in its facing direction for 0.4 and clears the
                // tilt.
                if (name.equals("step")){
                    tiltAngle = 0;

                    if (getScaleX() > 0){
                        setMoveDirection(1);
                    } else {
                        setMoveDirection(-1);
                    }

                    scheduler.addOneShot(0.4f, () -> stopMoving());
                } else if (name.equals("weapon_on")){
                    weaponHitbox.setCollidable(true);
                } else if (name.equals("weapon_off")){
                    weaponHitbox.setCollidable(false);
                }
            }
        });

        idleState.setEnterListener(index -> playIdle(index));

        landingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("landing", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });

        stepState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("step", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });

        stepState.setExitListener(new AnimState.ExitListener() {
            private void flip(){
                // The delayed flip applies only if the enemy is still idle or stepping, so an
                // attack started in the meantime is not turned around.
                if (state == idleState || state == stepState){
                    setScaleX(-getScaleX());

                    turnCooldown = 2;
                }
            }

            @Override
            public void onExit() {
                float dir = getScaleX();
                float y = 64 + getBottom();
                float dist = 64;

                // Casts a ray from 64 above the bottom along the facing direction over 64 units; a
                // result above -1 schedules a flip in 0.2.
                if (getLevelScreen().castRay(getX(), y, dir, 0, dist, 128) > -1){
                    scheduler.addOneShot(0.2f, () -> flip());
                }
            }
        });

        attackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                // Stops walking and horizontal drift so the swing happens in place.
                setMoveDirection(0);

                setVelocityX(0);

                animation.setAnimationWithListener("attack", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });

        attackState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // Turns the box off on exit, so an attack that is cut short does not leave it on.
                weaponHitbox.setCollidable(false);
            }
        });

        strikeState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("kick", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });

        attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimation("attacked", false, 1);
            }
        });

        dyingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                playSound("enemy15_die");
                triggerFade();

                animation.setAnimation("die", false, 1);
            }
        });

        dizzyState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimation("dizzy", true, 1);
            }
        });

    }

    private void playIdle(int oldState){
        animation.setAnimation("idle", true, 1);
    }

    @Override
    public void beginStalk() {
        super.beginStalk();

        playSound("enemy15_show");
    }

    @Override
    public void onAdded() {
        super.onAdded();

        // Created once. onRemoved nulls it, so a re-added enemy gets a fresh box in its new world.
        if (weaponHitbox == null){
            weaponHitbox = new Projectile(this);
            weaponHitbox.setBodySize(140, 100);
            weaponHitbox.setDamageScale(3);

            getWorld().addActor(weaponHitbox);
        }
    }

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);

        idleTimer8 -= delta;

        if (idleTimer8 < 0){
            idleTimer8 = MathUtils.random(1, 1.3f);

            // When the countdown ends, the enemy turns if turnAtEdges is set and hasGroundAhead
            // returns true, and requests a step otherwise.
            if (turnAtEdges && hasGroundAhead()){
                setScaleX(-getScaleX());
            } else {
                setStateNoForce(stepState);
            }
        }

        attackTimer -= delta;

        if (attackTimer < 0){
            // The polling interval shrinks with level: 0.6 to 0.8 by default, 0.4 to 0.6 at level
            // 1, 0.3 to 0.4 at level 2, 0.2 to 0.3 at levels 3 and 4, and 0.1 to 0.2 from level 5.
            attackTimer = MathUtils.random(0.6f, 0.8f);

            int lv = getLevel();

            if (lv == 1){
                attackTimer = MathUtils.random(0.4f, 0.6f);
            } else if (lv == 2){
                attackTimer = MathUtils.random(0.3f, 0.4f);
            } else if (lv == 3){
                attackTimer = MathUtils.random(0.2f, 0.3f);
            } else if (lv == 4){
                attackTimer = MathUtils.random(0.2f, 0.3f);
            } else if (lv >= 5){
                attackTimer = MathUtils.random(0.1f, 0.2f);
            }

            // A started attack holds off the next check for 3, or for 1 from level 5.
            if (canStartAttack()){
                attackTimer = 3;

                if (getLevel() >= 5){
                    attackTimer = 1;
                }
            }
        }

        if (weaponHitbox != null){
            // Bone x is mirrored about the actor's x when facing left, with the 14-unit shift
            // reversed; for example, bone x 50 at actor x 400 gives 436 facing right and 364
            // facing left.
            weaponHitbox.setX(weaponBone.getWorldX() + getX() - 14);
            if (getScaleX() < 0){
                weaponHitbox.setX(-weaponBone.getWorldX() + getX() + 14);
            }

            weaponHitbox.setY(weaponBone.getWorldY() + getY());
        }
    }

    @Override
    protected boolean isFacingAway() {
        // A swing in progress is never treated as facing away.
        if (state == attackState){
            return false;
        }

        return super.isFacingAway();
    }

    /**
     * Requires the target to be hittable, the attack state to be reachable from the current one,
     * the target's bottom to lie between 100 below and 200 above, the target to be in front within
     * 260, and the world's reach test to pass. It returns whether the attack state was entered.
     */
    private boolean canStartAttack(){
        if (target == null){
            return false;
        }

        if (!target.canReceiveHit()){
            return false;
        }

        if (!canChangeState(state, attackState)){
            return false;
        }

        float dy = target.getBottom() - getBottom();

        if (dy > 200){
            return false;
        }

        if (dy < -100){
            return false;
        }

        float dx = target.getX() - getX();

        if (getScaleX() > 0 && dx < 0){
            return false;
        }

        if (getScaleX() < 0 && dx > 0){
            return false;
        }

        if (Math.abs(dx) > 260){
            return false;
        }

        float length = Math.abs(dx);

        if (!getWorld().canReach(this, target, 20, 330)){
            return false;
        }

        return setStateNoForce(attackState);
    }

    @Override
    public void onRemoved() {
        super.onRemoved();

        if (weaponHitbox != null){
            getWorld().removeActor(weaponHitbox);
            weaponHitbox = null;
        }
    }

    @Override
    public int getKind() {
        return 15;
    }

    @Override
    protected void updateTilt() {
        // Sets the tilt to 0.8 before the base tilt update runs.
        tiltAngle = 0.8f;

        super.updateTilt();
    }

    @Override
    public void onWallHit(Array actors) {
        super.onWallHit(actors);

        // Any wall hit turns the enemy around, whichever way it faces.
        setScaleX(-getScaleX());
    }
}
