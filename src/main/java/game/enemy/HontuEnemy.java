/*
 * Melee enemy that moves in short steps toward a target it is facing, attacks when the target is
 * level with it and 80 to 200 units away, and turns around on walls. Spine "step" events call
 * stepForward, which pushes it in the facing direction and reshapes the push on slopes. A separate
 * Hitbox is created in onAdded and follows the "bone20" bone each update, but it is collidable
 * only in the attack state. The show, attack and step animations each play once and then force the
 * idle state.
 */
package game.enemy;

import effects.BoneStepEffect;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import app.game4.AssetFiles;
import app.game4.Atlases;
import com.esotericsoftware.spine.Bone;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

public class HontuEnemy extends HontuBase {
    /**
     * Extra state entered from idle, and its animation sends the "step" events that move the
     * enemy.
     */
    private final AnimState stepState = new AnimState("step");
    /**
     * World-level hitbox, so its position is set in world coordinates each update. It is null
     * before onAdded and after stamina depletion or removal.
     */
    private Hitbox shadow;
    private final Bone hontuBone;
    /**
     * Countdown timers used by updateBehavior. They start at zero, so each one fires on the first
     * update.
     */
    private float idleTimer3;
    private float faceTimer;
    private float attackTimer;

    public HontuEnemy(SpawnData data) {
        super(data);
        setTransform(false);
        setMaxSpeed(350);
        setBodySize(60, 180, 45);
        this.damageScale = 0.3f;
        addSpawnItem(new BoneStepEffect());
        addSpawnItem(new BoneStepEffect());
        setMaxStamina(6);
        // Centres the 192x256 crop on the actor origin, shifted 25 down: x = -96, y = -128 - 25 =
        // -153.
        bodyImage = new Image(cropRegion(448, 640, 192, 256));
        bodyImage.setX(-bodyImage.getWidth() / 2);
        bodyImage.setY(-bodyImage.getHeight() / 2 + -25);
        bodyImage.setOrigin(bodyImage.getWidth() / 2, bodyImage.getHeight() / 2);
        addActor(bodyImage);
        animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/hontu3.skel"));
        animation.setY(-10f);
        addActor(animation);
        // The position and rotation of this bone place the hitbox in updateBehavior.
        hontuBone = animation.findBone("bone20");
        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                if (name.equals("step")) {
                    // Each step event adds 400 to the horizontal speed in the facing direction.
                    stepForward(400);
                }
            }
        });
        idleState.addTransition(stepState);
        stalkState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromState) {
                animation.setAnimationWithListener("show", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                maybeSpeak();
            }
        });
        idleState.setEnterListener(new AnimState.EnterListener() {

            @Override
            public void onEnter(int fromState) {
                animation.setAnimation("idle", true, 1f);
            }
        });
        attackState.setEnterListener(new AnimState.EnterListener() {

            @Override
            public void onEnter(int fromState) {
                animation.setAnimationWithListener("attack", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                // The hitbox can hit only during an attack, and the exit listener turns it off
                // again. The null check covers a hitbox already destroyed by stamina depletion.
                if (shadow != null) {
                    shadow.setCollidable(true);
                }
                // Stops movement so the attack plays in place.
                setMoveDirection(0);
                setVelocityX(0);
                maybeSpeak();
            }
        });
        attackState.setExitListener(new AnimState.ExitListener() {

            @Override
            public void onExit() {
                if (shadow != null) {
                    shadow.setCollidable(false);
                }
            }
        });
        stepState.setEnterListener(new AnimState.EnterListener() {

            @Override
            public void onEnter(int fromState) {
                animation.setAnimationWithListener("step", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        stepState.setExitListener(new AnimState.ExitListener() {

            @Override
            public void onExit() {
                // Clears the step push so it does not carry into the next state.
                setVelocityX(0);
            }
        });
        runState.setEnterListener(new AnimState.EnterListener() {

            @Override
            public void onEnter(int fromState) {
                animation.setAnimation("run", true, 1f);
                maybeSpeak();
            }
        });
        dyingState.setEnterListener(i -> onDie(i));
        // Starts hidden, with the body image shown until beginStalk switches to the animation.
        hide();
    }

    /**
     * Attacks only when the vertical centres are within 32 of each other and the horizontal gap is
     * between 80 and 200 inclusive. For example, dx = -150 and dy = 10 attacks, while dx = 50 is
     * too close and returns.
     */
    private void tryAttack() {
        float centerY = this.target.getCenterY();
        float selfY = getCenterY();
        if (Math.abs(centerY - selfY) > 32) {
            return;
        }
        float dx = target.getX() - getX();
        if (Math.abs(dx) < 80) {
            return;
        }
        if (Math.abs(dx) > 200) {
            return;
        }
        setStateNoForce(attackState);
    }

    private void onDie(int fromState) {
        triggerFade();
        animation.setAnimation("die", false, 1f);
        playSound("hontu_die");
    }

    @Override
    public void resetTarget() {
        super.resetTarget();
        // Losing the target while running stops all motion and forces idle.
        if (state == runState) {
            setMoveDirection(0);
            setVelocityX(0);
            setState(idleState, true);
        }
    }

    @Override
    protected void onStaminaDepleted() {
        super.onStaminaDepleted();
        // Destroying and clearing the hitbox here lets onRemoved and updateBehavior skip it from
        // now on.
        this.shadow.destroy();
        this.shadow = null;
    }

    @Override
    public void onAdded() {
        super.onAdded();
        this.shadow = new Hitbox(this);
        this.shadow.setSize(60, 60);
        getWorld().addActor(this.shadow);
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        if (this.shadow != null) {
            this.shadow.destroy();
            this.shadow = null;
        }
    }

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);
        // Outside an attack, this checks the target every 0.3 s. It walks forward only while -64 <
        // dy < 192 and the target is on the side it faces, and otherwise it stops and idles. For
        // example, at scaleX -1 a target at dx = -300 gives direction -1, and one at dx = +300
        // stops it.
        if (state != attackState) {
            if (target != null && (attackTimer -= delta) < 0) {
                attackTimer = 0.3f;
                float dy = target.getCenterY() - getCenterY();
                if (dy < 192 && dy > -64) {
                    float dx = target.getX() - getX();
                    if (dx > 0 && getScaleX() > 0 || dx < 0 && getScaleX() < 0) {
                        if (getScaleX() > 0) {
                            setMoveDirection(1);
                        } else {
                            setMoveDirection(-1);
                        }
                    } else {
                        setStateNoForce(idleState);
                        setVelocityX(0);
                        setMoveDirection(0);
                    }
                } else {
                    setStateNoForce(idleState);
                    setVelocityX(0);
                    setMoveDirection(0);
                }
            }
        }
        // Steps every 1 to 1.5 s. While busy the timer stays negative, so the step is retried on
        // every update until the enemy is free.
        if ((idleTimer3 -= delta) < 0) {
            if (!isBusy()) {
                idleTimer3 = MathUtils.random(1, 1.5f);
                setStateNoForce(stepState);
            }
        }
        // Tries an attack every 0.1 to 0.2 s while a target exists.
        if ((faceTimer -= delta) < 0 && target != null) {
            faceTimer = MathUtils.random(0.1f, 0.2f);
            tryAttack();
        }
        // keep the hitbox attached to the weapon bone
        if (this.shadow != null) {
            // Puts the hitbox 5 units along the bone's rotation from the bone origin. For example,
            // rotation 90 gives an offset of (0, 5). x is mirrored when facing
            // left.
            float ax, ay;
            scratchVector.set(5, 0);
            scratchVector.rotateDeg(hontuBone.getRotation());
            if (isTransform()) {
                ax = getX() + hontuBone.getX() + scratchVector.x;
                if (getScaleX() < 0) {
                    ax = getX() - hontuBone.getX() - scratchVector.x;
                }
                ay = getY() + hontuBone.getY() + scratchVector.y;
            } else {
                ax = getX() + hontuBone.getX() + scratchVector.x;
                if (getScaleX() < 0) {
                    ax = getX() - hontuBone.getX() - scratchVector.x;
                }
                ay = getY() + hontuBone.getY() + scratchVector.y;
            }
            this.shadow.setX(ax);
            this.shadow.setY(ay);
        }
    }

    @Override
    public void onWallHit(Array createdOtems) {
        // Turning around after a wall means the next target check moves it the other way.
        setState(idleState, true);
        setScaleX(-getScaleX());
    }

    /**
     * Adds speed to the current x velocity in the facing direction, then divides by 3 on terrain
     * type 1. For example, at rest and facing right, 400 gives 400, or about 133.3 on that
     * terrain. Low friction lets the push glide.
     */
    protected void stepForward(float speed) {
        Vector2 velocity = new Vector2(0, 0);
        velocity.set(getVelocity().x, 0);
        if (getScaleX() > 0) {
            velocity.x += speed;
        } else {
            velocity.x -= speed;
        }
        if (terrainType == 1) {
            velocity.x /= 3;
        }
        Vector2 temp = new Vector2();
        Vector2 slopeDir = this.getSlopeNormal();
        // on a slope, turn the step along the slope surface
        if (!slopeDir.isZero()) {
            temp.set(slopeDir);
            float abs;
            if (velocity.x > 0) {
                temp.rotate90(-1);
                abs = temp.angleDeg(velocity);
            } else {
                temp.rotate90(1);
                abs = temp.angleDeg(velocity);
            }
            velocity.rotateDeg(abs);
            setVelocityX(velocity.x);
            // Only the vertical part is added to the existing y velocity, so vertical speed
            // already present is kept.
            setVelocityY(getVelocityY() + velocity.y);
        } else {
            setVelocityX(velocity.x);
        }
        friction = 0.05f;
    }

    @Override
    public int getKind() {
        return 18;
    }
}
