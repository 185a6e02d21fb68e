/*
 * An enemy that hops forward every second, throws a mud bullet at a distant target it is facing,
 * and punches one that is close in front of it. Aim is computed in tryThrow and stored in
 * throwTarget. The bullet itself is created later, when the Spine "throw" event fires, and handed
 * out through THROW_EVENT. A single punch hitbox is created in onAdded, follows the hand bone each
 * frame, and is active only during the punch state; it is destroyed when stamina runs out or the
 * enemy is removed. Hitting a wall sends the enemy back to idle and reverses its facing.
 */
package game.enemy;

import game.enemy.AnimState.EnterListener;
import game.enemy.AnimState.ExitListener;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import com.esotericsoftware.spine.Bone;
import app.screen.BaseScreen;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import effects.BoneStepEffect;
import game.level.MudBullet;

public class ThrowerEnemy extends HontuBase {
    /**
     * Event id taken from IdGenerator when the class loads; receivers get a ScreenData wrapping
     * the new MudBullet.
     */
    public static final int THROW_EVENT = IdGenerator.nextId();
    private float actionTimer;
    private Hitbox hitbox;
    /**
     * Throttles punch checks to one every 0.1 seconds.
     */
    private float turnTimer;
    /**
     * Jump attempts happen at most once per second and only while grounded.
     */
    private float jumpTimer;
    private final AnimState throwAttack = new AnimState("throw");
    private final AnimState punchAttack = new AnimState("punch");
    private final AnimState jumpAttack = new AnimState("jump");
    /**
     * Written by tryThrow and read when the "throw" animation event fires, so the bullet uses the
     * aim chosen when the throw began.
     */
    private final Vector2 throwTarget = new Vector2();
    private final Bone handBone;

    public ThrowerEnemy(BaseEnemy.SpawnData data) {
        super(data);
        // With transform off, hand-bone world coordinates are used as the hitbox position
        // directly.
        this.setTransform(false);
        this.setBodySize(60, 180, 45);
        this.damageScale = 0.3f;
        this.addSpawnItem(new BoneStepEffect());
        this.addSpawnItem(new BoneStepEffect());
        this.setMaxStamina(6);
        this.addActor(bodyImage = new Image(this.cropRegion(832, 640, 192, 256)));
        bodyImage.setX(-bodyImage.getWidth() / 2);
        // The image is centred on the actor, then lowered by 26 (47 - 73). Its origin is set to
        // the image centre.
        bodyImage.setY(-bodyImage.getHeight() / 2 + 47 + -73);
        bodyImage.setOrigin(bodyImage.getWidth() / 2, bodyImage.getHeight() / 2);
        this.animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/hontu2.skel"));
        this.animation.setY(-3);
        this.addActor(animation);
        // Must run after the skeleton is created; updateBehavior reads this bone every frame.
        handBone = animation.findBone("bone12");

        this.idleState.addTransition(this.throwAttack);
        this.idleState.addTransition(this.punchAttack);
        this.idleState.addTransition(this.jumpAttack);
        // A jump can only lead on to the landing state, whose animation returns to idle.
        this.jumpAttack.addTransition(this.landingState);
        this.animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                // The bullet is given this enemy through setTarget, the stored throwTarget
                // velocity, and no delay.
                if (name.equals("throw")) {
                    MudBullet enemyBullet = new MudBullet();
                    enemyBullet.setTarget(ThrowerEnemy.this);
                    enemyBullet.setVelocity(throwTarget);
                    enemyBullet.setDelay(0);
                    fireEvent(ThrowerEnemy.THROW_EVENT, new BaseScreen.ScreenData(enemyBullet));
                    maybeSpeak();
                }
            }
        });
        this.idleState.setEnterListener(new EnterListener() {
            @Override
            public void onEnter(int state) {
                animation.setAnimation("idle", true, 1);
            }
        });
        this.attackState.setEnterListener(new EnterListener() {
            @Override
            public void onEnter(int state) {
                animation.setAnimationWithListener("attack", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                maybeSpeak();
            }
        });
        this.throwAttack.setEnterListener(new EnterListener() {
            @Override
            public void onEnter(int state) {
                animation.setAnimationWithListener("throw", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        this.attackedState.setEnterListener(new EnterListener() {
            @Override
            public void onEnter(int state) {
                animation.setAnimation("attacked", false, 1);
            }
        });
        this.punchAttack.setEnterListener(new EnterListener() {
            @Override
            public void onEnter(int state) {
                animation.setAnimationWithListener("attack", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                // Activation follows the animation start, and the exit listener turns the hitbox
                // off again.
                hitbox.setActive(true);
                maybeSpeak();
            }
        });
        this.punchAttack.setExitListener(new ExitListener() {
            @Override
            public void onExit() {
                // The hitbox may already be null here after stamina depletion or removal.
                if (hitbox != null) {
                    hitbox.setActive(false);
                }
            }
        });
        this.jumpAttack.setEnterListener(new EnterListener() {
            @Override
            public void onEnter(int state) {
                animation.setAnimation("jump", false, 1);
            }
        });
        this.landingState.setEnterListener(new EnterListener() {
            @Override
            public void onEnter(int i) {
                animation.setAnimationWithListener("landing", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        // Dying is handled by onDeath, which fades, plays "die" and the death sound.
        this.dyingState.setEnterListener(i -> {
            this.onDeath(i);
        });
        this.hide();
    }

    /**
     * Expects a non-null target. The target must be on the side scaleX faces, within 150 units
     * horizontally and 70 vertically. For example, a target 100 units right with scaleX 1 and 30
     * units higher passes; the same target with scaleX -1 fails.
     */
    private boolean canPunch() {
        float deltaX = target.getX() - this.getX();
        if (deltaX > 0 && this.getScaleX() < 0) {
            return false;
        }
        if (deltaX < 0 && this.getScaleX() > 0) {
            return false;
        }
        if (Math.abs(deltaX) > 150) {
            return false;
        }
        float deltaY = target.getY() - this.getY();
        if (Math.abs(deltaY) > 70) {
            return false;
        }
        return setStateNoForce(punchAttack);
    }

    /**
     * The target must be in front and at least 130 units away horizontally, while the squared
     * distance may not exceed 250000, i.e. 500 units. For example, (300, 400) gives exactly 250000
     * and passes, but (400, 400) gives 320000 and fails.
     */
    private boolean tryThrow() {
        float deltaX = target.getX() - this.getX();
        if (deltaX > 0 && this.getScaleX() < 0) {
            return false;
        }
        if (deltaX < 0 && this.getScaleX() > 0) {
            return false;
        }
        if (Math.abs(deltaX) < 130) {
            return false;
        }
        float deltaY = target.getY() - this.getY();
        this.scratchVector.set(deltaX, deltaY);
        if (this.scratchVector.len2() > 250000) {
            return false;
        }
        if (!this.getLevelScreen().canReach(this, target, 20, 500)) {
            return false;
        }
        // aim ahead of a target that is moving away
        throwTarget.y = target.getY() - (this.getY() + 100);
        if (this.getScaleX() > 0) {
            float relative = 0;
            if (target.getVelocityX() > 10) {
                relative = 70;
            }
            throwTarget.x = target.getX() - (this.getX() + 58) + relative;
        } else {
            float relative = 0;
            if (target.getVelocityX() < -10) {
                relative = -70;
            }
            throwTarget.x = target.getX() - (this.getX() - 58) + relative;
        }
        throwTarget.setLength(1000);
        return setStateNoForce(throwAttack);
    }

    private void onDeath(int state) {
        this.triggerFade();
        animation.setAnimation("die", false, 1);
        playSound("hontu_die");
    }

    @Override
    protected void onStaminaDepleted() {
        super.onStaminaDepleted();
        // Expects onAdded to have created the hitbox.
        hitbox.destroy();
        hitbox = null;
    }

    @Override
    public void onAdded() {
        super.onAdded();
        // Each add creates a fresh 60 by 60 hitbox on the level screen.
        this.hitbox = new Hitbox(this);
        hitbox.setBodySize(60, 60);
        getLevelScreen().addActor(hitbox);
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        if (this.hitbox != null) {
            this.hitbox.destroy();
            this.hitbox = null;
        }
    }

    @Override
    protected void updateBehavior(float deltaTime) {
        super.updateBehavior(deltaTime);

        if (target != null) {
            // Throws are attempted only with a target. A throw resets the wait to 2 to 3 seconds,
            // and a refused throw resets it to 1 to 2 seconds.
            actionTimer -= deltaTime;
            if (actionTimer < 0) {
                if (tryThrow()) {
                    actionTimer = MathUtils.random(2f, 3f);
                } else {
                    actionTimer = MathUtils.random(1f, 2f);
                }
            }
            turnTimer -= deltaTime;
            if (turnTimer < 0) {
                turnTimer = 0.1f;
                // canPunch both checks the conditions and enters the punch state.
                this.canPunch();
            }
        }

        jumpTimer -= deltaTime;
        if (jumpTimer < 0 && !this.isAirborne()) {
            // The timer resets whether or not the jump state is accepted. An accepted jump sets
            // jumpSpeed 300 and moves 300 per second in the facing direction.
            jumpTimer = 1;
            if (this.setStateNoForce(jumpAttack)) {
                this.jumpSpeed = 300;
                if (this.getScaleX() > 0) {
                    this.setVelocityX(300);
                } else {
                    this.setVelocityX(-300);
                }
            }
        }

        // keep the punch hitbox 30 units along the hand bone
        if (this.hitbox != null) {
            float x, y;
            Bone bone = handBone;
            this.scratchVector.set(30, 0);
            this.scratchVector.rotateDeg(bone.getWorldRotationX());
            // The offset is (30, 0) rotated by the bone angle, so at 0 degrees the hitbox sits 30
            // units right of the bone. The transform branch mirrors around this actor's x when
            // scaleX is negative, while the other branch uses bone coordinates unmirrored.
            if (this.isTransform()) {
                x = this.getX() + bone.getWorldX() + scratchVector.x;
                if (this.getScaleX() < 0) {
                    x = this.getX() - bone.getWorldX() - scratchVector.x;
                }
                y = this.getY() + bone.getWorldY() + scratchVector.y;
            } else {
                x = bone.getWorldX() + scratchVector.x;
                y = bone.getWorldY() + scratchVector.y;
            }
            hitbox.setX(x);
            hitbox.setY(y);
        }
    }

    @Override
    public int getKind() {
        // Kind number reported for this enemy.
        return 17;
    }

    @Override
    public void onKnockback(Array other) {
        super.onKnockback(other);
        // EVENT_FELL_OFF is posted after the base knockback handling.
        this.postEvent(CharacterActor.EVENT_FELL_OFF);
    }

    @Override
    public void onWallHit(Array other) {
        // Forcing idle ends any jump or attack, and flipping scaleX turns the enemy so later jumps
        // and throws face the other way.
        this.setState(idleState, true);
        this.setScaleX(-this.getScaleX());
    }
}
