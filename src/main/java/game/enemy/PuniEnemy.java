/*
 * A flying enemy whose behaviour is a set of named animation states. Their enter and exit
 * listeners switch three movement behaviours (wander, seek and launch) and a separate Projectile
 * hitbox on and off. Each frame updateBehavior counts down timers that start dashes at the target,
 * upward attacks when the target is close above, and grenade throws once the enemy is enraged. At
 * low stamina it also posts a recurring hurt action. The hitbox is created in onAdded, follows a
 * head bone every frame, and is destroyed when stamina runs out or the enemy is removed. Outside
 * code drives grabbing, fleeing, revival and a scripted flight path through the public methods and
 * the fired or posted event ids.
 */
package game.enemy;

import app.ai.Behavior;
import app.ai.LaunchBehavior;
import app.ai.PathFollowBehavior;
import app.ai.SeekBehavior;
import app.ai.WanderBehavior;
import app.collision.GameActor;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.GameSettings;
import app.game4.SoundManager;
import game.item.Pickup;
import game.level.MudBullet;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.events.IdGenerator;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class PuniEnemy extends RevivableEnemy {
    protected boolean autoFlip;
    /**
     * Visual scale given to the spine actor; it starts at 1.3, and updateTilt resets it to 1 only
     * if it has dropped below 1 while patrolling.
     */
    protected float bodyScale;
    /**
     * Event ids taken once from IdGenerator. HURT is posted by startHurtAction, CATCH is fired by
     * tryGrab, and GRAB is fired when a behaviour reports flag 0.
     */
    public static final int HURT_ACTION = IdGenerator.nextId();
    public static final int CATCH_ACTION = IdGenerator.nextId();
    public static final int GRAB_ACTION = IdGenerator.nextId();

    /**
     * Package-private so that PuniReturnToPatrol can force this state.
     */
    final AnimState patrolState = new AnimState("patrol");

    private final AnimState chaseState = new AnimState("chase");
    private final AnimState dashState = new AnimState("dash");
    private final AnimState attackUpState = new AnimState("attack up");
    private final AnimState throwState = new AnimState("throw");
    private final AnimState escapeState = new AnimState("escape");
    private final AnimState fusionState = new AnimState("fusion");

    /**
     * Wander area 1280 wide and 192 high, recentred on the target each time patrol is entered.
     */
    private final WanderBehavior flyZone = new WanderBehavior(1280, 192);
    private final SeekBehavior chaseZone = new SeekBehavior();
    private final LaunchBehavior dashZone = new LaunchBehavior();

    /**
     * Bone bone9, whose world position places the hitbox every frame.
     */
    private com.esotericsoftware.spine.Bone headBone;
    /**
     * Countdowns in seconds. updateBehavior decrements them and re-arms each one once it drops
     * below zero; they start at 0, so each first check fires on the first eligible frame.
     */
    private float dashTimer;
    private float attackTimer;
    private float throwTimer;
    private float specialTimer;
    /**
     * Damage area kept separate from the body. It is created once in onAdded, enabled only during
     * the dash and the upward attack, and set to null when destroyed.
     */
    private Projectile hitbox;
    /**
     * Set once stamina falls below 75% of the maximum; nothing here clears it, and it gates
     * grenade throws.
     */
    private boolean enraged;
    /**
     * Set by tryGrab, and stops the low-stamina hurt-action timer.
     */
    private boolean captured;
    private PathFollowBehavior flightPath;
    /**
     * Boss found by the last tryGrab, or null; it is sent along with CATCH_ACTION and GRAB_ACTION.
     */
    private PiniBoss grabbedTarget;

    /** Constructs a Puni enemy with health, attack data,
     * and animation */
    public PuniEnemy(BaseEnemy.SpawnData context) {
        super(context);

        // Enables the group transform so that scale and facing flips apply to the child spine
        // actor.
        setTransform(true);
        autoFlip = false;

        setBodySize(65, 146.9f);
        setMass(70);

        boolean debug = GameSettings.debugEnabled;

        // Hit points
        setStamina(300);
        // Matches the starting stamina, so the 0.75 rage threshold in onHurt is 225 and the 0.4
        // special threshold is 120.
        maxStamina = 300;

        // visual
        addActor(animation = new SpineMeshActor(
                AssetFiles.resolveFile("anim/puni.atlas"),
                AssetFiles.resolveFile("anim/puni.skel")));

        bodyScale = 1.3f;
        animation.setScale(bodyScale); // scale visual to 1.3
        animation.setX(0);
        animation.setY(0);


        // gameplay
        patrolState.addTransition(laughState);

        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                // Spawns a grenade from the hand when the throw clip reaches its throw event. For
                // example, facing right at x=100 with a top of 300, the grenade starts at (160,
                // 255).
                if (name.equals("throw")) {
                    // start grenade at the hand around this position
                    float throwX = getX();
                    float throwY = getTop() - 45;

                    throwX += getScaleX() < 0 ? -60 : 60;

                    // setup direction data
                    scratchVector.x = targetPosition.x - throwX;
                    scratchVector.y = targetPosition.y + 20 - throwY;
                    scratchVector.setLength(900);

                    // apply offset direction
                    if (getScaleX() > 0) {
                        scratchVector.rotateDeg(MathUtils.random(0, 20));
                    } else {
                        scratchVector.rotateDeg(MathUtils.random(-20, 0));
                    }

                    // create, prime, and position the projectile.
                    MudBullet grenade = new MudBullet();
                    grenade.setGravityScale(0.2f);
                    grenade.setTarget(PuniEnemy.this);
                    grenade.setVelocity(scratchVector);
                    grenade.setPosition(throwX, throwY);

                    // Added to the world rather than to this group, so the grenade moves
                    // independently of the enemy.
                    getWorld().addActor(grenade);
                }
            }
        });

        headBone = animation.getSkeleton().findBone("bone9");

        // movement behaviors
        setGravityScale(0);
        addEffect(flyZone);
        addEffect(chaseZone);
        addEffect(dashZone);

        chaseZone.setHeightLimit(70);

        // All three behaviours start disabled, and state enter listeners enable the one each state
        // needs.
        flyZone.setEnabled(false);
        chaseZone.setEnabled(false);
        dashZone.setEnabled(false);

        // Clears any enter listener already set on runState.
        runState.setEnterListener(null);

        // Transition graph: patrol and chase lead to each other, to the upward attack and to
        // throw; only chase lists dash, and dash leads back to patrol.
        patrolState.addTransition(chaseState);

        chaseState.addTransition(patrolState);
        chaseState.addTransition(dashState);
        dashState.addTransition(patrolState);

        patrolState.addTransition(attackUpState);
        chaseState.addTransition(attackUpState);

        chaseState.addTransition(throwState);
        patrolState.addTransition(throwState);

        // The show state laughs once, then forces patrol.
        showState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromId) {
                animation.setAnimationWithListener(
                        "laugh", false, 1,
                        new SpineActor.CompleteListener() {
                            @Override
                            public void onComplete() {
                                setState(patrolState, true);
                            }
                        });

                playRandomVoice();
            }
        });

        escapeState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromId) {
                // Plays revive once and then loops laugh with no further listener, so escape lasts
                // until a forced change such as restartPatrol.
                animation.setAnimationWithListener(
                        "revive", false, 1,
                        new SpineActor.CompleteListener() {
                            @Override
                            public void onComplete() {
                                animation.setAnimation("laugh",
                                        true, 1);

                                playRandomVoice();
                            }
                        });
            }
        });

        patrolState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromId) {
                animation.setAnimation("fly", true, 1);

                // A height limit of 1 keeps the wander almost level. The centre moves to the last
                // target position unless that vector is still zero, in which case the previous
                // centre is kept.
                flyZone.setHeightLimit(1);
                flyZone.setEnabled(true);

                if (!targetPosition.isZero()) {
                    flyZone.setCenter(targetPosition.x, targetPosition.y);
                }
            }
        });
        patrolState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // Wander is switched off on every exit, so no other state inherits patrol
                // drifting.
                flyZone.setEnabled(false);
            }
        });

        chaseState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromStateId) {
                animation.setAnimation("chase", true, 1);
                chaseZone.setEnabled(true);
            }
        });

        chaseState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                chaseZone.setEnabled(false);
            }
        });

        attackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromStateId) {
                animation.setAnimationWithListener(
                        "attack", false, 1,
                        new SpineActor.CompleteListener() {
                            @Override
                            public void onComplete() {
                                setState(patrolState, true);
                            }
                        });
            }
        });
        attackState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // Stops any horizontal move direction set during the attack, for example by the
                // hitbox pushback.
                setMoveDirection(0);
            }
        });

        dashState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromStateId) {
                // reset movement behaviors here
                damping = 0;
                friction = 0;
                animation.setAnimation("dash",
                        true, 1);

                dashZone.setEnabled(true);

                hitbox.setEnabled(true);
            }
        });
        dashState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                dashZone.setEnabled(false);

                damping = 0.8f;

                hitbox.setEnabled(false);
            }
        });

        attackUpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromStateId) {
                SpineActor.CompleteListener myListener = new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(patrolState, true);
                    }
                };
                animation.setAnimationWithListener(
                        "attack_up", false, 1,
                        myListener);

                // Only this state and dash switch the hitbox on, and each exit listener switches
                // it off again.
                hitbox.setEnabled(true);
            }
        });
        attackUpState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                hitbox.setEnabled(false);
            }
        });

        attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromStateId) {
                animation.setAnimationWithListener(
                        "attacked", false, 1,
                        new SpineActor.CompleteListener() {
                            @Override
                            public void onComplete() {
                                setMoveDirection(0);

                                setState(patrolState, true);
                            }
                        });

                // Friction 0.1 slows the knockback slide; the exit listener puts it back to 0.
                friction = 0.1f;
            }
        });
        attackedState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                friction = 0;
            }
        });

        throwState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromStateId) {
                animation.setAnimationWithListener(
                        "throw", false, 1,
                        new SpineActor.CompleteListener() {
                            @Override
                            public void onComplete() {
                                setState(patrolState, true);
                            }
                        });
            }
        });

        dyingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromStateId) {
                // Plays died once with no completion listener, so dying never leads back to
                // another state from here.
                animation.setAnimation("died", false, 1);
            }
        });

        fusionState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromStateId) {
                animation.setAnimation("fusion", false, 1);
            }
        });

        // Laugh entry goes to onLaughEvent, which receives the previous state id as its taunt
        // argument.
        laughState.setEnterListener(value -> onLaughEvent(value));

        initialize();

        // Registers two pickups made by Pickup.create(1, null) as spawn items.
        addSpawnItem(Pickup.create(1, null));
        addSpawnItem(Pickup.create(1, null));


        // Preloads the two voice clips that playRandomVoice chooses between.
        SoundManager.getInstance().load("pp_1.ogg");
        SoundManager.getInstance().load("pp_2.ogg");
    }

    /**
     * Triggers the upward attack only when the target lies within 50 units of this enemy's top and
     * within 60 degrees of straight up. angleDeg against Y returns 0 to 360, so the angle is
     * folded into -180 to 180. For example, an offset of (20, 30) has a squared length of 1300
     * (under 2500) and an angle of 326.3, which folds to -33.7 and so attacks.
     */
    private void tryAttackUp() {
        scratchVector.x = target.getX() - getX();
        scratchVector.y = target.getCenterY() - getTop();

        if (scratchVector.len2() < 50 * 50) {
            float angle = scratchVector.angleDeg(Vector2.Y);
            if (angle > 180) {
                angle -= 360;
            }
            if (Math.abs(angle) < 60) {
                setStateNoForce(attackUpState);
            }
        }
    }

    /**
     * Returns true only if the throw state is entered. It rejects a horizontal gap over 450, a
     * target above this enemy or more than 210 below it, and a target behind the facing. For
     * example, a target 300 to the right and 100 below while facing right passes every check.
     */
    private boolean tryThrow() {
        float offsetX = target.getX() - getX();
        float offsetY = getY() - target.getY();

        // can't throw if too far
        if (Math.abs(offsetX) > 180 && Math.abs(offsetX) > 450) {
            return false;
        }

        // can't throw if hero too high or low
        if (offsetY < 0 || offsetY > 210) {
            return false;
        }

        if (offsetX > 0 && getScaleX() < 0) {
            return false;
        }

        if (offsetX < 0 && getScaleX() > 0) {
            return false;
        }

        return setStateNoForce(throwState);
    }

    /**
     * Plays laugh once, after which PuniReturnToPatrol forces patrol; vertical speed is zeroed so
     * the laugh happens in place.
     */
    private void onLaughEvent(int taunt) {
        animation.setAnimationWithListener(
                "laugh", false, 1,
                new PuniReturnToPatrol(this));

        playRandomVoice();

        setVelocityY(0);
    }

    /**
     * Rises at 200 with gravity and collisions off while escape plays; restartPatrol turns
     * collisions back on.
     */
    public void onRevive() {
        setCollidable(false);

        setGravityScale(0);

        setVelocityY(200);

        setState(escapeState, true);
    }

    private void playRandomVoice() {
        if (!isOnScreen()) {
            return;
        }

        // MathUtils.random with ints is inclusive, so the clip is pp_1 or pp_2.
        int voiceId = MathUtils.random(1, 2);
        SoundManager.getInstance().play("pp_" + voiceId + ".ogg");
    }

    @Override
    public void resetTarget() {
        super.resetTarget();

        // Clears the seek target and asks to go back to patrol.
        chaseZone.setTarget(null);

        setStateNoForce(patrolState);
    }

    @Override
    protected void onAttackStart() {
        super.onAttackStart();

        // Only patrol starts a chase, so an attack that begins during a dash, throw or other
        // action does not cut it short.
        if (state == patrolState) {
            chaseZone.setTarget(target);
            setStateNoForce(chaseState);
        }
    }

    /**
     * Flag 0 from any behaviour stops the enemy and fires GRAB_ACTION with the boss stored by
     * tryGrab, which is null if no grab succeeded.
     */
    @Override
    protected void onEffectEvent(Behavior owner, int flags) {
        if (flags == 0) {
            setVelocity(0, 0);

            fireEvent(GRAB_ACTION, new BaseScreen.ScreenData(grabbedTarget));
        }
    }

    @Override
    public void onTargetLost(GameActor target) {
        super.onTargetLost(target);

        // Losing the target mid-dash switches to attack, whose completion returns to patrol.
        if (state == dashState) {
            setState(attackState, true);
        }
    }

    @Override
    protected void onHurt() {
        super.onHurt();

        // Stamina below 225 of 300 sets enraged, which permanently enables throws.
        if (stamina.getValue() < maxStamina * 0.75f) {
            enraged = true;
        }
    }

    @Override
    protected void onStaminaDepleted() {
        super.onStaminaDepleted();

        // Removes the hitbox, and gravity 1 makes the defeated enemy fall.
        if (hitbox != null) {
            hitbox.destroy();
            hitbox = null;
        }

        friction = 0;
        setGravityScale(1);
    }

    @Override
    public void onAdded() {
        super.onAdded();

        // The null check makes sure the hitbox is built only once, even if the enemy is added
        // again; it lives in the world, not as a child.
        if (hitbox == null) {
            hitbox = new Projectile(this);
            hitbox.setBodySize(70, 70);
            getWorld().addActor(hitbox);

            hitbox.setHitListener(new Projectile.HitListener() {
                @Override
                public void onHit(GameActor other) {
                    // Only a hero that can currently take a hit ends a dash: the enemy switches to
                    // attack and is pushed at half its maximum speed toward negative x.
                    if (other instanceof Hero) {
                        if (((Hero) other).canReceiveHit()) {
                            if (state == dashState) {
                                setState(attackState, true);
                                setVelocityX(-maxSpeed / 2);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void updateBehavior(float deltaTime) {
        super.updateBehavior(deltaTime);

        // At or below 40% stamina (120 of 300), posts HURT_ACTION every 3 seconds until captured;
        // the first one comes on the first such frame because specialTimer starts at 0.
        if (getStaminaRatio() <= 0.4f) {
            if (!captured) {
                specialTimer -= deltaTime;
                if (specialTimer < 0) {
                    specialTimer = 3;

                    startHurtAction();
                }
            }
        }

        if (target != null) {
            if (target != null && target.canReceiveHit()) {
                dashTimer -= deltaTime;
                if (dashTimer < 0) {
                    // Dashes are re-armed every 1.0 to 1.2 seconds, and the launch uses the raw
                    // offset to the target only if the dash state was actually entered.
                    dashTimer = MathUtils.random(1.0f, 1.2f);
                    if (setStateNoForce(dashState)) {
                        dashZone.launch(
                                target.getX() - getX(),
                                target.getY() - getY());
                    }
                }

                attackTimer -= deltaTime;
                if (attackTimer < 0) {
                    // A 0.01 second interval means the upward-attack check runs almost every
                    // frame.
                    attackTimer = 0.01f; // immediate upwards attack attempt

                    tryAttackUp();
                }

                // throw a grenade with some interval
                if (enraged) {
                    throwTimer -= deltaTime;
                    if (throwTimer < 0) {
                        throwTimer = MathUtils.random(1f, 1.2f);
                        tryThrow();
                    }
                }
            }
        }

        // the hitbox follows the head bone
        if (hitbox != null) {
            // The bone's x offset is mirrored when facing left, so the hitbox stays on the head
            // side.
            if (getScaleX() > 0) {
                hitbox.setX(getX() + headBone.getWorldX());
            } else {
                hitbox.setX(getX() - headBone.getWorldX());
            }
            hitbox.setY(getY() + headBone.getWorldY());
        }
    }

    @Override
    protected boolean isFacingAway() {
        // The escape and fusion states never count as facing away.
        if (state == escapeState) {
            return false;
        }

        if (state == fusionState) {
            return false;
        }

        return super.isFacingAway();
    }

    @Override
    protected boolean isAttackable() {
        // The enemy cannot be attacked during its own attack or throw.
        if (state == attackState) {
            return false;
        }

        if (state == throwState) {
            return false;
        }

        return super.isAttackable();
    }

    @Override
    public boolean canReceiveHit() {
        // Escape and dying refuse hits before the base rules are checked.
        if (state == escapeState) {
            return false;
        }

        if (state == dyingState) {
            return false;
        }

        return super.canReceiveHit();
    }

    @Override
    public Image getIcon() {
        return ImageFactory.atlasImage(Atlases.guiAtlas,
                "puni_head");
    }

    @Override
    protected void updateTilt() {
        super.updateTilt();

        // Only patrol restores the scale, and only when it has dropped below 1.
        if (state == patrolState) {
            // back to original size
            if (bodyScale < 1) {
                bodyScale = 1;

                animation.setScale(bodyScale);
            }
        }
    }

    @Override
    public void onCollision(Array collisions) {
        super.onCollision(collisions);

        // Any collision during a dash ends it with a forced return to patrol.
        if (state == dashState) {
            setState(patrolState, true);
        }
    }

    @Override
    public void onAfterCollide(Array collisions) {
        super.onAfterCollide(collisions);

        if (state == dashState) {
            setMoveDirection(0);

            setStateNoForce(patrolState);
        }
    }

    @Override
    public void onRemoved() {
        super.onRemoved();

        if (hitbox != null) {
            hitbox.destroy();
            hitbox = null;
        }
    }

    @Override
    public int attack(GameActor other, float preference, float xRatio, float yRatio) {
        // knockback only horizontal
        return super.attack(other, preference, xRatio, 0);
    }

    @Override
    protected float getChaseSpeed() {
        return 600;
    }

    @Override
    public int getKind() {
        return 21;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // While in fusion, enabling is ignored so the scripted flight is not interrupted;
        // disabling still goes through.
        if (state == fusionState && enabled) {
            return;
        }

        super.setEnabled(enabled);
    }

    public void restartPatrol() {
        idleTimer = 0;

        // The state changes to patrol before setEnabled(true); in the opposite order, the enable
        // would be ignored while still in fusion.
        setState(patrolState, true);
        setEnabled(true);
        setCollidable(true);
    }

    /**
     * Takes the first on-screen PiniBoss that is not disabled from the collision list. On success
     * it marks the enemy captured, disables both actors and fires CATCH_ACTION.
     */
    public void tryGrab(Array collisions) {
        // catch the first boss on stage that can be grabbed
        grabbedTarget = null;

        for (Object item : collisions) {
            GameActor actor = (GameActor) item;
            if (!actor.isOnScreen()) {
                continue;
            }

            if (!(actor instanceof PiniBoss)) {
                continue;
            }

            PiniBoss boss = (PiniBoss) actor;
            if (!boss.isDisabled()) {
                grabbedTarget = boss;
                break;
            }
        }

        if (grabbedTarget != null) {
            captured = true;

            grabbedTarget.setEnabled(false);

            setEnabled(false);

            fireEvent(CATCH_ACTION, new BaseScreen.ScreenData(grabbedTarget));
        }
    }

    @Override
    protected boolean canBeKnockedBack() {
        // Dashes cannot be knocked back, so a hit does not cut the launch short.
        if (state == dashState) {
            return false;
        }

        return super.canBeKnockedBack();
    }

    public void startHurtAction() {
        postEvent(HURT_ACTION);
    }

    /**
     * Disables the enemy, drops it into the dying state and removes it from both the stage and the
     * world, then schedules onRevive 3 seconds later.
     */
    public void fleeAndRespawn() {
        setEnabled(false);

        setGravityScale(1);

        setState(dyingState, true);

        remove();

        getWorld().removeActor(this);

        PuniEnemy self = this;

        scheduler.addOneShot(3.0f, () -> {
            self.onRevive();
        });
    }

    /**
     * The path speed is the distance to the start plus the horizontal start-to-end gap, divided by
     * 4. For example, from (0,0) with start (300,400) and end (800,400), that is (500 + 500) / 4,
     * or 250.
     */
    public void startFlightPath(
            float startX, float startY,
            float endX, float endY
    ) {
        // remove all previous things
        resetTarget();
        // Drops any target and zeroes speedScale before the path behaviour is added.
        speedScale = 0;

        setState(fusionState, true);

        // set target here for path follow
        flightPath = new PathFollowBehavior();
        flightPath.setWaypoints(new float[]{
                startX, startY,
                endX, endY,
        });
        flightPath.setPath(new float[]{2, 2});

        // speed so the whole path takes about 4 seconds
        float dist = (float) (Math.sqrt((startX - getX()) * (startX - getX()) + (startY - getY()) * (startY - getY())) + Math.abs(startX - endX));
        flightPath.setMaxSpeed(dist / 4);

        addEffect(flightPath);
    }
}
