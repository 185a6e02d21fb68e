/*
 * Drives a heavy ground enemy through animation states. Each state's enter and exit listeners play
 * Spine animations and set movement, while updateBehavior steers it every frame. With no target it
 * idles and now and then schedules a random wait, or a walk that depends on ray casts. With a
 * target it turns toward it, switches its walk to a run when the target is far and roughly level
 * ahead, and polls for a leaping dash. A separate charge state begins on ceiling events from the
 * bounds behaviors that grabbing or quicksand contact add, and it drives the enemy at a constant
 * speed until a hit, an edge event or a wall. Scheduled actions, maxSpeed and those bounds effects
 * are shared by these paths.
 */
package game.enemy;

import app.ai.ArenaBoundsBehavior;
import app.ai.Behavior;
import app.ai.LevelBoundsBehavior;
import app.collision.GameActor;
import app.game.QuicksandGround;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;
import game.level.CatchArea;
import game.level.LevelScreen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class GendutEnemy extends BaseEnemy {
    protected float hitDelay;
    protected float knockbackForce;
    /**
     * The charge state. Only onEffectEvent enters it, and while it is active updateBehavior forces
     * a velocity of 300 along the facing direction.
     */
    private final AnimState runState;
    /** The walk: the inherited moving state, which this class's own runState (the charge) hides. */
    private final AnimState walkState = super.runState;
    /**
     * Countdown between random-move attempts while there is no target; it is reset to 1 second
     * each time it runs out.
     */
    private float idleTimer5;
    /**
     * Countdown for re-aiming at the target; the direction toward the target is recomputed every
     * 0.3 seconds.
     */
    private float facingTimer;
    /**
     * Poll timer for tryDashAttack while walking: 0.1 seconds between checks, or 0.4 after a dash
     * starts.
     */
    private float dashCheckTimer;

    /**
     * Sets body and combat values, loads the skeleton and wires each state's listeners. From then
     * on the listeners, not this constructor, choose the animation whenever a state is entered.
     */
    public GendutEnemy(BaseEnemy.SpawnData spawn) {
        super(spawn);
        this.runState = new AnimState("run_water");

        this.setBodySize(35.0F, 160.0F, 45.0F);
        this.hitDelay = 0.1F;
        this.setMaxStamina(6.0F);
        this.damageScale = 0.5F;
        this.knockbackForce = 250.0F;
        // Starts at walking speed 120. The walk listener compares maxSpeed against exactly 120 to
        // choose between the walk and run animations, so this value and that check must agree.
        this.setMoveSpeed(120.0F);

        this.animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/gendut.skel"));
        this.animation.setY(-6.0F);
        this.addActor(this.animation);
        // Lets the jump attack move on to landing, whose listener returns to idle once the landing
        // animation ends.
        this.attackState.addTransition(this.landingState);
        // Runs after setBodyShape, so the eye offset uses the height at that point.
        this.eyeOffset.y = this.getHeight() / 2.0F;

        this.idleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                GendutEnemy.this.animation.setAnimation("idle", true, 1.0F);
            }
        });
        this.walkState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                CharacterActor self = GendutEnemy.this;
                float timeScale;
                String animName;
                // An exact comparison works here because setMoveSpeed only ever assigns 120 or
                // 300, so any other value means the faster run.
                if (self.maxSpeed == 120.0F) {
                    timeScale = 1.0F;
                    animName = "walk";
                } else {
                    timeScale = 1.1F;
                    animName = "run";
                }

                // The 0.3 second mix blends from the previous animation. This matters because
                // setMoveSpeed re-enters this state mid-walk to swap walk for run.
                self.animation.setAnimation(animName, true, timeScale).setMixDuration(0.3F);
            }
        });
        this.jumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                GendutEnemy.this.animation.setAnimation("jump", false, 1.0F);
                // Zero friction keeps the 600 horizontal speed set by tryDashAttack from being
                // damped during the leap; the exit listener restores 0.05.
                GendutEnemy.this.frictionCoeff = 0.0F;
            }
        });
        this.jumpState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                GendutEnemy.this.frictionCoeff = 0.05F;
            }
        });
        this.attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                String animName;
                // A previous state id of 1 selects the alternate hit animation.
                if (prevId == 1) {
                    animName = "attacked2";
                } else {
                    animName = "attacked";
                }

                GendutEnemy.this.animation.setAnimation(animName, false, 1.0F);
            }
        });
        GendutEnemy self = this;
        // Death is handled in onDeath, which also cancels pending random moves.
        this.dyingState.setEnterListener(prevId -> self.onDeath(prevId));
        this.landingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                // Landing plays once and then forces idle, completing the chain of attack, then
                // landing, then idle.
                GendutEnemy.this.animation.setAnimationWithListener("landing", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        GendutEnemy.this.setState(GendutEnemy.this.idleState, true);
                    }
                });
            }
        });
        this.attackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                GendutEnemy.this.animation.setAnimation("jump_attack", false, 1.0F);
                // While stunned, only the animation changes: there is no hop and no sound, and the
                // current velocity is kept.
                if (!GendutEnemy.this.isStunned()) {
                    GendutEnemy.this.setMoveDirection(0.0F);
                    // The hop goes 100 along the facing direction, taken from the sign of scaleX,
                    // and 300 upward.
                    if (GendutEnemy.this.getScaleX() > 0.0F) {
                        GendutEnemy.this.setVelocityX(100.0F);
                    } else {
                        GendutEnemy.this.setVelocityX(-100.0F);
                    }

                    GendutEnemy.this.setVelocityY(300.0F);
                    GendutEnemy.this.playSound("enemy19_attack");
                }
            }
        });
        this.runState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int prevId) {
                // Only the animation is set here; the charge speed is applied every frame in
                // updateBehavior.
                GendutEnemy.this.animation.setAnimation("run", true, 1.1F);
            }
        });
        this.runState.setExitListener(new AnimState.ExitListener() {
            private void clearBounds() {
                GendutEnemy.this.removeEffect(LevelBoundsBehavior.class);
            }

            @Override
            public void onExit() {
                AnimState.ExitListener self = this;
                GendutEnemy.this.scheduler.addOneShot(0.0F, () -> {
                    clearBounds();
                });
            }
        });
    }

    /**
     * Picks one of two idle actions with equal odds and hands it to a MoveController. When the
     * controller finishes, scheduleReset clears the scheduled actions, so updateBehavior's idle
     * branch can start the next move.
     */
    private void chooseRandomMove() {
        int index = MathUtils.random(0, 1);
        GendutEnemy self = this;
        MoveController mover = new MoveController(() -> {
            self.scheduleReset();
        });
        if (index == 0) {
            mover.waitFor(MathUtils.random(0.5F, 1.5F));
        } else if (index == 1) {
            // Probes 200 units to each side from 32 above the body center. The branches below
            // treat a negative result as an open side.
            float leftDist = this.getLevelScreen().castRay(this.getX(), this.getCenterY() + 32.0F, -1.0F, 0.0F, 32.0F, 200.0F);
            float rightDist = this.getLevelScreen().castRay(this.getX(), this.getCenterY() + 32.0F, 1.0F, 0.0F, 32.0F, 200.0F);
            // With both sides open, the offset is anything from -400 to 400, and small magnitudes
            // are pushed out to 100: 37 becomes 100 and -55 becomes -100. An offset of exactly 0
            // matches neither branch and stays 0.
            if (leftDist < 0.0F && rightDist < 0.0F) {
                float offset = (float) MathUtils.random(-400, 400);
                if (offset > 0.0F && offset < 100.0F) {
                    offset = 100.0F;
                } else if (offset < 0.0F && offset > -100.0F) {
                    offset = -100.0F;
                }

                mover.moveRelative(offset);
            } else if (rightDist < 0.0F) {
                mover.moveRelative((float) MathUtils.random(100, 400));
            } else if (leftDist < 0.0F) {
                mover.moveRelative((float) MathUtils.random(-400, -100));
            } else if (rightDist > leftDist) {
                mover.moveRelative((float) MathUtils.random(100, 120));
            } else {
                mover.moveRelative((float) MathUtils.random(-120, -100));
            }
        }

        this.addScheduledAction(mover);
    }

    /**
     * Leaps only when the target is within 250 units horizontally, on the side the enemy faces,
     * and between 10 below and 200 above its center height. Returns true only if the non-forcing
     * switch to jumpState was accepted, and updateBehavior uses that result to lengthen the next
     * poll.
     */
    private boolean tryDashAttack() {
        float dx = this.target.getX() - this.getX();
        if (Math.abs(dx) > 250.0F) {
            return false;
        } else if (dx > 0.0F && this.getScaleX() < 0.0F) {
            return false;
        } else if (dx < 0.0F && this.getScaleX() > 0.0F) {
            return false;
        } else {
            float dy = this.target.getCenterY() - this.getCenterY();
            if (dy > -10.0F && dy < 200.0F) {
                // The velocity is 600 along the facing direction plus 400 upward; for example,
                // facing left gives (-600, 400).
                this.setVelocity(this.getScaleX() < 0.0F ? -600.0F : 600.0F, 400.0F);
                if (this.setStateNoForce(this.jumpState)) {
                    this.setMoveDirection(0.0F);
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    private void resetState() {
        this.clearScheduledActions();
    }

    /**
     * Runs as the MoveController's completion callback. The clear is deferred through the
     * scheduler with zero delay rather than done inside that callback.
     */
    private void scheduleReset() {
        GendutEnemy self = this;
        this.scheduler.addOneShot(0.0F, () -> {
            self.resetState();
        });
    }

    /**
     * Entered from dyingState. It starts the fade, plays the death animation once, and stops both
     * movement and any pending random move.
     */
    private void onDeath(int prevId) {
        this.triggerFade();
        this.animation.setAnimationWithListener("died", false, 1.0F, new DeathListener(this));
        this.playSound("enemy19_die");
        this.clearScheduledActions();
        this.setMoveDirection(0.0F);
        this.setVelocityX(0.0F);
    }

    private void onSpitFinished() {
        this.removeEffect(ArenaBoundsBehavior.class);
    }

    /**
     * When the speed changes, re-entering walkState makes its enter listener swap between the walk
     * and run animations. An unchanged speed does nothing, which is why updateBehavior can call
     * this every frame.
     */
    private void setMoveSpeed(float speed) {
        if (speed != this.maxSpeed) {
            this.maxSpeed = speed;
            if (this.state == this.walkState) {
                this.setState(this.walkState, true);
            }
        }
    }

    @Override
    protected void onAttackStart() {
        super.onAttackStart();
        // Only a pending random move is cancelled, so an attack interrupts idle wandering and
        // stops its motion.
        if (this.hasScheduledActions()) {
            this.clearScheduledActions();
            this.setMoveDirection(0.0F);
        }
    }

    @Override
    protected void onEffectEvent(Behavior effect, int eventId) {
        super.onEffectEvent(effect, eventId);
        // A ceiling event from either bounds behavior starts the charge. The state check keeps a
        // repeated event from restarting a charge already under way.
        if (eventId == LevelBoundsBehavior.ceilingEvent) {
            if (this.state != this.runState) {
                this.setState(this.runState, true);
            }
        } else if (eventId == LevelBoundsBehavior.edgeEvent) {
            this.setState(this.idleState, true);
        } else if (eventId == ArenaBoundsBehavior.ceilingEvent) {
            if (this.state != this.runState) {
                this.setState(this.runState, true);
            }
        } else if (eventId == ArenaBoundsBehavior.edgeEvent) {
            // ArenaBoundsBehavior is removed through a zero-delay one-shot rather than from inside
            // the handling of its own event.
            this.setState(this.idleState, true);
            GendutEnemy self = this;
            this.scheduler.addOneShot(0.0F, () -> {
                self.onSpitFinished();
            });
        }

    }

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);
        if (this.target != null) {
            // This vector runs from this actor's x and center height to the target's.
            this.scratchVector.x = this.target.getX() - this.getX();
            this.scratchVector.y = this.target.getCenterY() - this.getCenterY();
            // Speeds up only from walking speed, only when the target is farther than 192 units
            // (36864 is 192 squared), and only while facing it.
            if (this.maxSpeed == 120.0F && this.scratchVector.len2() > 36864.0F && (this.scratchVector.x > 0.0F && this.getScaleX() > 0.0F || this.scratchVector.x < 0.0F && this.getScaleX() < 0.0F)) {
                float angle;
                // For a target on the left, the angle is mirrored as 180 minus the angle, so both
                // sides are tested against the same window of -10 to 30 degrees.
                if (this.scratchVector.x > 0.0F) {
                    angle = this.scratchVector.angleDeg(Vector2.X);
                } else {
                    angle = 180.0F - this.scratchVector.angleDeg(Vector2.X);
                }

                if (angle > -10.0F && angle < 30.0F) {
                    // The speed stays at 300 until the target is lost; the no-target branch below
                    // then restores 120.
                    this.setMoveSpeed(300.0F);
                }
            }

            this.facingTimer -= delta;
            float facing;
            if (this.facingTimer < 0.0F) {
                this.facingTimer = 0.3F;
                facing = this.target.getX() > this.getX() ? 1.0F : -1.0F;
                // Facing is recomputed every 0.3 seconds but only steers a walking or idle enemy;
                // other states keep the movement they set themselves.
                if (this.state == this.walkState || this.state == this.idleState) {
                    this.setMoveDirection(facing);
                }
            }

            if (this.state == this.walkState) {
                this.dashCheckTimer -= delta;
                if (this.dashCheckTimer < 0.0F) {
                    this.dashCheckTimer = 0.1F;
                    if (!this.isStunned()) {
                        // A successful dash pushes the next check out to 0.4 seconds; a failed one
                        // is retried after 0.1.
                        if (this.tryDashAttack()) {
                            this.dashCheckTimer = 0.4F;
                        }
                    }
                }
            }
        } else {
            this.setMoveSpeed(120.0F);
            this.idleTimer5 -= delta;
            if (this.idleTimer5 < 0.0F) {
                this.idleTimer5 = 1.0F;
                // A new random move starts at most once per second, and only for an idle enemy
                // with no pending move and a level screen to ray-cast against.
                if (this.state == this.idleState && !this.hasScheduledActions() && this.getLevelScreen() != null) {
                    this.chooseRandomMove();
                }
            }
        }

        // The charge overrides any direction set above, applying a constant 300 along the sign of
        // scaleX every frame.
        if (this.state == this.runState) {
            if (this.getScaleX() < 0.0F) {
                this.setMoveDirection(-1.0F);
                this.setVelocityX(-300.0F);
            } else {
                this.setMoveDirection(1.0F);
                this.setVelocityX(300.0F);
            }
        }

    }

    @Override
    protected boolean isAttackable() {
        // The enemy cannot be attacked during its jump attack.
        return this.state == this.attackState ? false : super.isAttackable();
    }

    @Override
    public int attackTarget(GameActor target) {
        int result = super.attackTarget(target);
        // On result 2, the horizontal velocity is reversed and halved, so 600 becomes -300.
        if (result == 2) {
            this.setVelocityX(-this.getVelocity().x * 0.5F);
        }

        return result;
    }

    @Override
    public void onHitTargets(Array hits) {
        super.onHitTargets(hits);
        // Hitting a target ends the charge.
        if (this.state == this.runState) {
            this.setState(this.idleState, true);
        }

    }

    @Override
    public void onWallHit(Array events) {
        super.onWallHit(events);
        this.resetTarget();
        this.clearScheduledActions();
        this.setVelocityX(0.0F);
        this.setMoveDirection(0.0F);
        // A charging enemy turns around instead of stopping: flipping scaleX makes updateBehavior
        // drive it the other way on the next frame. In every state the enemy forgets its target
        // and drops pending moves.
        if (this.state == this.runState) {
            this.setScaleX(-this.getScaleX());
        }

    }

    @Override
    public int attackWithType(GameActor target, float knockback, float stun, float stamina, int attackType) {
        // A target hit from near the top of the body gets attack type 1
        if (target != null && this.getTop() - target.getY() < 10.0F) {
            attackType = 1;
        }

        return super.attackWithType(target, knockback, stun, stamina, attackType);
    }

    @Override
    protected void onGrabbed(CatchArea area) {
        super.onGrabbed(area);
        // Bounds are attached only while idle, walking or jumping. An existing LevelBoundsBehavior
        // is pointed at the new area instead of a second one being added.
        if (this.state == this.idleState || this.state == this.walkState || this.state == this.jumpState) {
            if (!this.hasEffect(LevelBoundsBehavior.class)) {
                this.addEffect(new LevelBoundsBehavior(area));
            } else {
                LevelBoundsBehavior bounds = (LevelBoundsBehavior) this.findEffect(LevelBoundsBehavior.class);
                bounds.setBounds(area);
            }
        }

    }

    @Override
    protected float getChaseSpeed() {
        // A fixed 600 for chasing, independent of maxSpeed; getJumpSpeed below returns the same
        // value.
        return 600.0F;
    }

    @Override
    protected float getJumpSpeed() {
        return 600.0F;
    }

    @Override
    public int getKind() {
        return 20;
    }

    @Override
    public void onContact(GameActor other) {
        super.onContact(other);
        if (other instanceof QuicksandGround) {
            // At most one ArenaBoundsBehavior is added, and only in the same three states that
            // onGrabbed accepts.
            if ((this.state == this.idleState || this.state == this.walkState || this.state == this.jumpState) && !this.hasEffect(ArenaBoundsBehavior.class)) {
                this.addEffect(new ArenaBoundsBehavior(other));
            }

            if (this.state == this.runState) {
                // During a charge over quicksand, particles spawn one layer above the enemy, with
                // a direction argument of 1 while falling and -1 otherwise.
                if (this.getVelocityY() < 0.0F) {
                    ((LevelScreen) this.getLevelScreen()).spawnParticles(3, this.getX(), this.getCenterY(), 1.0F, 0.5F, this.getZIndex() + 1, 1.0F);
                } else {
                    ((LevelScreen) this.getLevelScreen()).spawnParticles(3, this.getX(), this.getCenterY(), -1.0F, 0.5F, this.getZIndex() + 1, 1.0F);
                }
            }
        }

    }
}
