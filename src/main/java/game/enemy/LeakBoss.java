/*
 * Drives a boss enemy through a state graph with four attacks, grab, jump up, ram and punch, all
 * reached from run or idle. The constructor links the states, attaches enter and exit listeners
 * that play Spine animations, and handles animation events: "slam" throws the held actor, "jump"
 * launches the boss, and "step" posts a sound. Each frame, updateBehavior turns toward the target,
 * tries the attacks in a fixed order and pins the held actor and the punch hitbox to hand bones.
 * It also counts down cooldowns and, with no target, queues wander moves. Stamina drops past two
 * thresholds raise the attack chances.
 */
package game.enemy;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import effects.BoneStepEffect;
import app.events.IdGenerator;
import com.esotericsoftware.spine.Bone;
import app.game4.BoardSlot;
import app.game4.GameSettings;
import app.game4.Atlases;
import app.game4.AssetFiles;
import app.screen.ImageFactory;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

public class LeakBoss extends RevivableEnemy {
    protected float maxFallSpeed;
    protected float maxKnockback;
    protected float maxRiseSpeed;

    /**
     * Unique event ids taken from IdGenerator and sent through postEvent for step and slam sounds.
     */
    public static final int SOUND_STEP = IdGenerator.nextId();
    public static final int SOUND_SLAM = IdGenerator.nextId();

    private final AnimState grabState = new AnimState("grab");
    private final AnimState jumpUpState = new AnimState("jump_up");
    private final AnimState ramState = new AnimState("ram");
    private final AnimState punchState = new AnimState("punch");

    /**
     * Cooldowns are in seconds and are decremented in updateBehavior while positive. A failed
     * chance roll sets them: 3 s for grab, jump and ram, 0.5 s for punch.
     */
    private float punchCooldown;
    private float ramCooldown;
    private float jumpCooldown;
    private float grabCooldown;
    /**
     * Probabilities passed to MathUtils.randomBoolean. drainStamina raises all of them except
     * ramChance.
     */
    private float jumpUpChance = 0.3f;
    private float grabChance = 0.3f;
    private float ramChance = 0.5f;
    private float punchChance = 0.5f;
    /**
     * Seconds until the boss next turns to face its target; reset to 1 after each turn.
     */
    private float retargetTimer = 1f;
    /**
     * Stamina ratio seen at the previous drain, kept so drainStamina can spot the moment a
     * threshold is crossed rather than firing on every hit.
     */
    private float lastHealthRatio;
    /**
     * Set only by startGrab and cleared by the slam event or releaseGrab. While it is non-null,
     * updateBehavior moves this actor to the right hand every frame.
     */
    private CharacterActor grabbedActor;
    private int grabbedZIndex;
    private final Bone rightHand;
    private final Bone leftHand;
    /**
     * Punch hitbox, created in refresh and destroyed on stamina depletion. The punch enter and
     * exit listeners use it, so refresh must have run before a punch.
     */
    private Hitbox hand;

    public LeakBoss(BaseEnemy.SpawnData spawnData) {
        super(spawnData);
        // Standing body size; setCrouched switches between this and a wider, shorter box used
        // while ramming.
        setBodySize(60f, 210f, 45f);
        this.maxFallSpeed = 2000f;
        this.maxRiseSpeed = 1000f;
        this.maxKnockback = 500f;
        this.spawnList.add(new BoneStepEffect());
        this.spawnList.add(new BoneStepEffect());
        this.spawnList.add(new BoneStepEffect());
        this.spawnList.add(new BoneStepEffect());
        this.setMaxSpeed(300f);
        this.setMaxStamina(30f);
        boolean b = GameSettings.debugEnabled;
        this.lastHealthRatio = this.getStaminaRatio();

        // Run and idle are linked to the attack states, and jump_up is linked onward to landing,
        // which returns to idle when its animation completes.
        this.runState.addTransition(this.jumpUpState);
        this.jumpUpState.addTransition(this.landingState);
        this.runState.addTransition(ramState);
        this.idleState.addTransition(ramState);
        this.runState.addTransition(this.grabState);
        this.idleState.addTransition(this.grabState);
        this.idleState.addTransition(this.punchState);
        this.runState.addTransition(this.punchState);
        SpineMeshActor animation = new SpineMeshActor(AssetFiles.resolveFile("anim/leak.atlas"), AssetFiles.resolveFile("anim/leak.skel"));
        // Standing offset of the skeleton; setCrouched sets 46 while crouched and restores -4.
        animation.setY(-4f);
        addActor(animation);
        this.animation = animation;
        this.dizzyAttach = animation.findBone("bone4");
        this.rightHand = animation.findBone("hand_right");
        this.leftHand = animation.findBone("hand_left");
        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String eventName) {
                if (eventName.equals("slam")) {
                    // Releases the held actor and restores its saved z-index, or puts it at the
                    // boss's z-index when the saved value is 0 or less. It is then thrown 500
                    // units/s in the facing direction with -200 vertical velocity. The reference
                    // is cleared so that updateBehavior stops pinning it and releaseGrab on exit
                    // has nothing left to undo.
                    if (LeakBoss.this.grabbedActor != null) {
                        LeakBoss.this.grabbedActor.setHeld(false);
                        if (LeakBoss.this.grabbedZIndex > 0) {
                            LeakBoss.this.grabbedActor.setZIndex(LeakBoss.this.grabbedZIndex);
                        } else {
                            LeakBoss.this.grabbedActor.setZIndex(LeakBoss.this.getZIndex());
                        }

                        LeakBoss.this.grabbedActor.onReset();
                        if (LeakBoss.this.getScaleX() > 0) {
                            LeakBoss.this.grabbedActor.setVelocityX(500f);
                        } else {
                            LeakBoss.this.grabbedActor.setVelocityX(-500f);
                        }

                        LeakBoss.this.grabbedActor.setVelocityY(-200f);
                        LeakBoss.this.grabbedActor.startSlam();
                        LeakBoss.this.grabbedActor = null;
                    }
                } else if (eventName.equals("jump")) {
                    // Launches the jump_up leap at 900 horizontally in the facing direction and
                    // 520 vertically, with friction set to zero; the jump_up exit listener
                    // restores friction to 0.05.
                    float speedX = (LeakBoss.this.getScaleX() < 0f) ? -900f : 900f;
                    LeakBoss.this.setVelocity(speedX, 520f);
                    LeakBoss.this.frictionCoeff = 0f;
                } else if (eventName.equals("step")) {
                    LeakBoss.this.postEvent(SOUND_STEP);
                }
            }
        });
        this.maxSpeed = 100f;
        this.laughState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                LeakBoss.this.animation.setAnimationWithListener("laugh", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        LeakBoss.this.setStateNoForce(LeakBoss.this.idleState);
                    }
                });
                LeakBoss.this.playSound("leak_laugh");
            }
        });
        this.idleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                LeakBoss.this.animation.setAnimation("idle", true, 1f);
            }
        });
        this.runState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                // Walking speed is 100; ramming raises it to 700 and the ram exit listener lowers
                // it again.
                LeakBoss.this.maxSpeed = 100f;
                LeakBoss.this.animation.setAnimation("walk", true, 1.3f).setTimeScale(0.35897437f);
            }
        });
        this.attackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                LeakBoss.this.setMoveDirection(0f);
                String animName;
                // When airborne, uses attack2 if the target's top is more than 64 units below the
                // boss's y value, otherwise attack1_air; on the ground it always uses attack1.
                if (LeakBoss.this.isAirborne()) {
                    if (LeakBoss.this.target != null && LeakBoss.this.target.getTop() < LeakBoss.this.getY() - 64f) {
                        animName = "attack2";
                    } else {
                        animName = "attack1_air";
                    }
                } else {
                    animName = "attack1";
                }

                LeakBoss.this.animation.setAnimationWithListener(animName, false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        LeakBoss.this.setState(LeakBoss.this.idleState, true);
                    }
                });
                LeakBoss.this.playSound("leak_attack");
            }
        });
        this.grabState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                LeakBoss.this.setMoveDirection(0f);
                LeakBoss.this.animation.setAnimationWithListener("grab", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        LeakBoss.this.setState(LeakBoss.this.idleState, true);
                    }
                });
                LeakBoss.this.playSound("leak_grab");
            }
        });
        this.grabState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // Leaving grab by any route, whether the animation ends or the boss is
                // interrupted, clears the target and frees a still-held actor.
                LeakBoss.this.resetTarget();
                LeakBoss.this.releaseGrab();
            }
        });
        this.jumpUpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                LeakBoss.this.setMoveDirection(0f);
                LeakBoss.this.animation.setAnimationWithListener("jump_up", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                    }
                });
                LeakBoss.this.playSound("leak_attack");
            }
        });
        this.jumpUpState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                LeakBoss.this.frictionCoeff = 0.05f;
            }
        });
        this.landingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                LeakBoss.this.animation.setAnimationWithListener("landing", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        LeakBoss.this.setStateNoForce(LeakBoss.this.idleState);
                    }
                });
            }
        });
        this.jumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                LeakBoss.this.animation.setAnimation("jump", false, 1f);
            }
        });
        this.attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                String animName;
                if (dir == 1) {
                    animName = "attacked1";
                } else {
                    animName = "attacked2";
                }

                LeakBoss.this.animation.setAnimation(animName, false, 1f);
            }
        });
        this.dyingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                LeakBoss.this.animation.setAnimation("died", false, 1f);
            }
        });
        this.ramState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                LeakBoss.this.setMoveDirection(0f);
                // The ram first plays ram1 in a crouched body, standing still. Only when ram1
                // completes does the charge start: a looping ram2, movement in the facing
                // direction and speed raised to 700.
                LeakBoss.this.setCrouched(true);
                LeakBoss.this.animation.setAnimationWithListener("ram1", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        LeakBoss.this.animation.setAnimation("ram2", true, 1.5f);
                        if (LeakBoss.this.getScaleX() > 0f) {
                            LeakBoss.this.setMoveDirection(1f);
                        } else {
                            LeakBoss.this.setMoveDirection(-1f);
                        }

                        LeakBoss.this.maxSpeed = 700f;
                        LeakBoss.this.playSound("leak_attack");
                    }
                });
            }
        });
        this.ramState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                LeakBoss.this.setCrouched(false);
                LeakBoss.this.maxSpeed = 100f;
            }
        });
        this.dizzyState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                LeakBoss.this.animation.setAnimation("dizzy", true, 1f);
            }
        });
        this.punchState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                // The hitbox is active only between punch enter and punch exit.
                LeakBoss.this.hand.setActive(true);
                LeakBoss.this.setMoveDirection(0f);
                LeakBoss.this.animation.setAnimationWithListener("punch", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        LeakBoss.this.setState(LeakBoss.this.idleState, true);
                    }
                });
                if (MathUtils.randomBoolean()) {
                    LeakBoss.this.playSound("leak_attack");
                }
            }
        });
        this.punchState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                LeakBoss.this.hand.setActive(false);
            }
        });
        this.laughState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int dir) {
                LeakBoss.this.setMoveDirection(0f);
                LeakBoss.this.animation.setAnimationWithListener("laugh", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        LeakBoss.this.setState(LeakBoss.this.idleState, true);
                    }
                });
                LeakBoss.this.playSound("leak_laugh");
            }
        });
    }

    /**
     * Precondition: target is non-null; updateBehavior calls this only inside its target check. A
     * grab needs a ready cooldown, a run or idle state and a target within 120 units horizontally
     * on the facing side. The target's bottom must sit from just below to 180 units above the
     * boss's bottom. Example: a target 100 units to the right and 50 higher, with the boss facing
     * right and no hit on a 128-unit ray from the front edge, gets a 30% roll at full health. An
     * obstacle on that ray skips the attempt without any cooldown, so it is retried next frame.
     */
    private void tryGrab() {
        if (this.grabCooldown > 0f) {
            return;
        }
        if (this.state != this.runState && this.state != this.idleState) {
            return;
        }

        float targetY = this.target.getBottom() - this.getBottom();
        float targetX = this.target.getX() - this.getX();
        if (targetY > -2f && targetY < 180f) {
            if (Math.abs(targetX) < 120f) {
                if (targetX > 0f && this.getScaleX() > 0f || targetX < 0f && this.getScaleX() < 0f) {
                    float dist;
                    if (this.getScaleX() > 0f) {
                        dist = this.getWorld().castRay(this.getRight(), this.getY(), 1f, 0f, 64f, 128f);
                    } else {
                        dist = this.getWorld().castRay(this.getLeft(), this.getY(), -1f, 0f, 64f, 128f);
                    }

                    if (dist < 0f) {
                        if (this.rollGrabChance()) {
                            this.startGrab();
                        } else {
                            this.grabCooldown = 3f;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same target precondition as tryGrab. A jump up fires only from run, when the target is 300
     * to 400 units away horizontally on the facing side and at roughly the same floor height
     * (bottom difference between -2 and 100).
     */
    private void tryJumpUp() {
        if (this.jumpCooldown > 0f) {
            return;
        }
        if (this.state != this.runState) {
            return;
        }

        float targetY = this.target.getBottom() - this.getBottom();
        float targetX = this.target.getX() - this.getX();
        if (targetY > -2f && targetY < 100f) {
            if (Math.abs(targetX) > 300f && Math.abs(targetX) < 400f) {
                if (targetX > 0f && this.getScaleX() > 0f || targetX < 0f && this.getScaleX() < 0f) {
                    if (this.rollJumpUpChance()) {
                        this.setStateNoForce(this.jumpUpState);
                    } else {
                        this.jumpCooldown = 3f;
                    }
                }
            }
        }
    }

    /**
     * Punch reach is under 180 units horizontally with a bottom difference between -2 and 180. A
     * failed roll waits only 0.5 s, so punches are re-rolled far more often than the other
     * attacks.
     */
    private void tryPunch() {
        if (this.punchCooldown > 0f) {
            return;
        }
        if (this.state != this.idleState && this.state != this.runState) {
            return;
        }

        float targetY = this.target.getBottom() - this.getBottom();
        float targetX = this.target.getX() - this.getX();
        if (targetY > -2f && targetY < 180f) {
            if (Math.abs(targetX) < 180f) {
                if (targetX > 0f && this.getScaleX() > 0f || targetX < 0f && this.getScaleX() < 0f) {
                    if (MathUtils.randomBoolean(this.punchChance)) {
                        this.setStateNoForce(this.punchState);
                    } else {
                        this.punchCooldown = 0.5f;
                    }
                }
            }
        }
    }

    /**
     * A ram needs a target 100 to 500 units away horizontally on the facing side, at a bottom
     * difference between -2 and 100.
     */
    private void tryRam() {
        if (this.ramCooldown > 0f) {
            return;
        }
        if (this.state != this.runState && this.state != this.idleState) {
            return;
        }

        float targetY = this.target.getBottom() - this.getBottom();
        float targetX = this.target.getX() - this.getX();
        if (targetY > -2f && targetY < 100f) {
            if (Math.abs(targetX) > 100f && Math.abs(targetX) < 500f) {
                if (targetX > 0f && this.getScaleX() > 0f || targetX < 0f && this.getScaleX() < 0f) {
                    // ram only when neither side is blocked within 40 units
                    float dist = this.getWorld().castRay(this.getRight(), this.getY(), 1f, 0f, 16f, 50f);
                    // b marks a right-side hit within 40 units, and only then is the left ray
                    // skipped. Trace: a right hit at 30 makes b true, so the outer test passes but
                    // the inner !b fails and the cooldown is set. With the right side clear, a
                    // left hit at 30 fails the outer test and sets the same 3 s cooldown.
                    boolean b = dist > -1f && dist < 40f;
                    if (!b) {
                        dist = this.getWorld().castRay(this.getLeft(), this.getY(), -1f, 0f, 16f, 50f);
                    }

                    if (b || !(dist > -1f) || !(dist < 40f)) {
                        if (!b && this.rollRamChance()) {
                            this.setStateNoForce(this.ramState);
                            // Clearing the target here, together with canSeeTarget returning false
                            // during ram, makes the charge run blind in its set direction.
                            this.resetTarget();
                            LeakBoss self = this;
                            // end the ram after two seconds if it is still running
                            scheduler.addTween(2f, 2293, () -> self.onRamEnd());
                        } else {
                            this.ramCooldown = 3f;
                        }
                    } else {
                        this.ramCooldown = 3f;
                    }
                }
            }
        }
    }

    private void startGrab() {
        // Holding starts only if the state change to grab is accepted. The target's z-index is
        // saved before it is placed one below the boss, so release can restore it.
        if (this.setStateNoForce(this.grabState)) {
            this.target.setHeld(true);
            this.grabbedActor = this.target;
            this.grabbedZIndex = this.grabbedActor.getZIndex();
            this.grabbedActor.setZIndex(this.getZIndex() - 1);
        }
    }

    /**
     * Runs from the 2-second tween. The state check keeps a ram that already ended, for example by
     * hitting something and going dizzy, from being forced back to idle.
     */
    private void onRamEnd() {
        if (this.state == this.ramState) {
            this.setState(this.idleState, true);
        }
    }

    /**
     * Reference is cleared even when nothing is held, so repeated calls are harmless.
     */
    private void releaseGrab() {
        if (this.grabbedActor != null) {
            this.grabbedActor.setHeld(false);
            this.grabbedActor.setZIndex(this.grabbedZIndex);
        }

        this.grabbedActor = null;
    }

    /**
     * Keeps the feet where they are while resizing: the bottom is read first, then y is set to
     * bottom plus half the new height. Example: bottom 0 gives y 65 when crouched (height 130) and
     * y 105 when standing (height 210). The 200 height test makes repeated calls with the same
     * flag do nothing.
     */
    private void setCrouched(boolean crouched) {
        if (crouched) {
            if (this.getHeight() > 200f) {
                float y = this.getBottom();
                this.setBodySize(120f, 130f, 45f);
                this.setY(y + this.getHeight() / 2f);
                this.animation.setY(46f);
            }
        } else if (this.getHeight() < 200f) {
            float y = this.getBottom();
            this.setBodySize(60f, 210f, 45f);
            this.setY(y + this.getHeight() / 2f);
            this.animation.setY(-4f);
        }
    }

    /**
     * Returns true with probability grabChance; the two methods below do the same with their own
     * chances.
     */
    private boolean rollGrabChance() {
        if (MathUtils.randomBoolean(this.grabChance)) {
            return true;
        }
        return false;
    }

    private boolean rollJumpUpChance() {
        if (MathUtils.randomBoolean(this.jumpUpChance)) {
            return true;
        }
        return false;
    }

    private boolean rollRamChance() {
        if (MathUtils.randomBoolean(this.ramChance)) {
            return true;
        }
        return false;
    }

    @Override
    public void onSpecialEvent(GameActor source, int evt) {
        super.onSpecialEvent(source, evt);
        // A hero special hit that lands during a punch resets lastHitTimer to 0; other events go
        // only to the base class.
        if (evt == Hero.SPECIAL_HIT && this.state == this.punchState) {
            this.lastHitTimer = 0f;
        }
    }

    @Override
    protected void onAttackStart() {
        // Drops queued wander actions so they don't resume after the attack.
        this.clearScheduledActions();
        super.onAttackStart();
    }

    @Override
    protected void fireAttackedEvent() {
        // Taking a hit stops walking and cancels queued actions before the base reaction.
        this.setMoveDirection(0f);
        this.clearScheduledActions();
        super.fireAttackedEvent();
    }

    @Override
    protected void onStaminaDepleted() {
        super.onStaminaDepleted();
        // After this the hand is null, and updateBehavior's null check stops moving it.
        this.hand.destroy();
        this.hand = null;
        this.playSound("leak_die");
    }

    @Override
    public void refresh() {
        super.refresh();
        // Each refresh builds a fresh 40x40 hitbox and adds it to the world, so the world must
        // already be set.
        this.hand = new Hitbox(this);
        this.hand.setBodySize(40f, 40f);
        this.getWorld().addActor(this.hand);
    }

    @Override
    protected boolean canChangeState(AnimState currentState, AnimState nextState) {
        // A charging ram cannot be turned into the regular attack state; every other pair is
        // decided by the base class.
        return currentState == this.ramState && nextState == this.attackState ? false : super.canChangeState(currentState, nextState);
    }

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);
        if (this.target != null) {
            this.retargetTimer -= delta;
            // Facing is updated at most once per second and only on the ground, so a leap keeps
            // its direction. A target directly above (distance 0) counts as to the right.
            if (this.retargetTimer < 0f) {
                this.retargetTimer = 1f;
                float dist = this.target.getX() - this.getX();
                if (!this.isAirborne()) {
                    if (dist < 0f) {
                        this.setMoveDirection(-1f);
                    } else {
                        this.setMoveDirection(1f);
                    }
                }
            }

            if (this.target.canReceiveHit()) {
                // The order matters: once one attempt changes state, the later ones fail their
                // state checks in the same frame. Grab comes first, then jump up, ram and punch.
                this.tryGrab();
                this.tryJumpUp();
                this.tryRam();
                this.tryPunch();
            }
        } else if (!this.hasScheduledActions() && this.state == this.idleState) {
            // Wander: wait 1 to 3 seconds, then move to a random point. Rays of up to 192 units on
            // each side limit the range: both sides clear gives -400 to 400, only the left clear
            // gives -400 to -100 and only the right clear gives 100 to 400. With both sides
            // blocked, the move controller is queued without a destination.
            MoveController waitController = new MoveController(null);
            waitController.waitFor(MathUtils.random(1f, 3f));
            this.addScheduledAction(waitController);
            float probeDist = this.getWorld().castRay(this.getX(), this.getY(), -1f, 0f, 32f, 192f);
            float probeDist2 = this.getWorld().castRay(this.getX(), this.getY(), 1f, 0f, 32f, 192f);
            MoveController moveController = new MoveController(null);
            if (probeDist < 0f && probeDist2 < 0f) {
                moveController.moveTo(this.getX() + MathUtils.random(-400, 400));
            } else if (probeDist < 0f) {
                moveController.moveTo(this.getX() + MathUtils.random(-400, -100));
            } else if (probeDist2 < 0f) {
                moveController.moveTo(this.getX() + MathUtils.random(100, 400));
            }

            this.addScheduledAction(moveController);
        }

        if (this.grabbedActor != null) {
            // The bone's x offset is mirrored when facing left. The held actor rides 20 units
            // above the right hand, and the punch hitbox follows the left hand below.
            float x = this.getX() + this.rightHand.getX();
            if (this.getScaleX() < 0f) {
                x = this.getX() - this.rightHand.getX();
            }

            this.grabbedActor.setX(x);
            this.grabbedActor.setY(this.getY() + this.rightHand.getY() + 20f);
        }

        if (this.hand != null) {
            float x = this.getX() + this.leftHand.getX();
            if (this.getScaleX() < 0f) {
                x = this.getX() - this.leftHand.getX();
            }

            this.hand.setX(x);
            this.hand.setY(this.getY() + this.leftHand.getY());
        }

        // Cooldowns may go slightly negative; since every check is "> 0", that counts as ready.
        if (this.grabCooldown > 0f) {
            this.grabCooldown -= delta;
        }

        if (this.jumpCooldown > 0f) {
            this.jumpCooldown -= delta;
        }

        if (this.ramCooldown > 0f) {
            this.ramCooldown -= delta;
        }

        if (this.punchCooldown > 0f) {
            this.punchCooldown -= delta;
        }
    }

    @Override
    protected boolean canMove() {
        // The boss stays in place during grab, jump up and laugh; other states defer to the base
        // class.
        if (this.state == this.grabState) {
            return false;
        } else if (this.state == this.jumpUpState) {
            return false;
        } else {
            return this.state == this.laughState ? false : super.canMove();
        }
    }

    @Override
    protected boolean canAct() {
        // During a ram the boss cannot act, be hit or see its target, which together make the
        // charge uninterruptible apart from collisions.
        return this.state == this.ramState ? false : super.canAct();
    }

    @Override
    protected boolean isAttackable() {
        return this.state == this.dyingState ? false : super.isAttackable();
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public Image getIcon() {
        return ImageFactory.atlasImage(Atlases.guiAtlas, "boss2_head");
    }

    @Override
    public boolean canTakeHit(GameActor attacker) {
        return this.state == this.ramState ? false : super.canTakeHit(attacker);
    }

    @Override
    protected boolean canSeeTarget(GameActor actor) {
        return this.state == this.ramState ? false : super.canSeeTarget(actor);
    }

    @Override
    public void drainStamina(float amount) {
        super.drainStamina(amount);
        // Both thresholds are checked in order against the previous ratio, so one large drain can
        // cross both. Example: 0.7 dropping to 0.3 first sets 0.5/0.5/0.7, then the second check
        // overwrites them with 0.75 for all three.
        if (this.lastHealthRatio > 0.66f && this.getStaminaRatio() <= 0.66f) {
            this.jumpUpChance = 0.5f;
            this.grabChance = 0.5f;
            this.punchChance = 0.7f;
        }

        if (this.lastHealthRatio > 0.33f && this.getStaminaRatio() <= 0.33f) {
            this.jumpUpChance = 0.75f;
            this.grabChance = 0.75f;
            this.punchChance = 0.75f;
        }

        this.lastHealthRatio = this.getStaminaRatio();
    }

    @Override
    public void onAfterCollide(Array collisions) {
        // On collision, a walking boss turns away from its current velocity: negative x means move
        // right, while zero or positive means move left. A ramming boss becomes dizzy and posts
        // the slam sound.
        this.clearScheduledActions();
        if (this.state == this.runState) {
            if (this.getVelocity().x < 0f) {
                this.setMoveDirection(1f);
            } else {
                this.setMoveDirection(-1f);
            }
        } else if (this.state == this.ramState) {
            this.becomeDizzy();
            this.postEvent(SOUND_SLAM);
        }

        super.onAfterCollide(collisions);
    }

    @Override
    public int attackWithType(GameActor attacker, float x, float y, float hitX, int hitY) {
        this.clearScheduledActions();
        // An attack from a BoardSlot positioned below the boss's y has its hit direction values
        // replaced with 0 and 1 before the base class handles it.
        if (attacker instanceof BoardSlot && attacker.getY() - this.getY() < 0f) {
            hitX = 0f;
            hitY = 1;
        }

        return super.attackWithType(attacker, x, y, hitX, hitY);
    }
}
