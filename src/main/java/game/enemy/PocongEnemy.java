/*
 * Drives a ground enemy through a state machine of AnimState objects, where entering a state
 * starts a Spine animation and several animations return to idle when they complete. Spawn tags
 * read in the constructor switch on its attack abilities: slide, jump, fire blow, ice blow and
 * dive. Each tick, updateBehavior counts down actionCooldown in idle or landing, then either runs
 * decideAttack after onTargetLost has set pendingJump, or turns, hops or retreats; it also checks
 * for a diving leap. decideAttack tries slide, then jump, then fire blow, then ice blow, and level
 * 5 and above widens ranges and shortens cooldowns. Spine "blow" events are turned into game
 * events and, in ice mode, a WipeBar projectile.
 */
package game.enemy;

import app.ai.FallDespawnBehavior;
import app.ai.HomingBehavior;
import app.ai.JitterChaseBehavior;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.screen.BaseScreen;
import app.screen.ParticleActor;
import app.spine.SpineActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import game.level.CatchArea;
import game.level.WipeBar;

public class PocongEnemy extends BaseEnemy {
    /**
     * Plays "laugh" once, then returns to idle through setStateNoForce rather than a forced
     * switch.
     */
    private final AnimState laughIdleState = new AnimState("laugh_idle");
    /**
     * Ids come from IdGenerator when the class loads; EVENT_BLOW carries blowMode as its
     * ScreenData payload.
     */
    public static final int EVENT_SLIDE = IdGenerator.nextId();
    public static final int EVENT_BLOW = IdGenerator.nextId();
    public static final int EVENT_BLOW_END = IdGenerator.nextId();
    private final AnimState slideState = new AnimState("slide");
    private final AnimState blowState = new AnimState("blow");
    private final AnimState readyJumpState = new AnimState("ready_jump");
    private final AnimState diveState = new AnimState("dive");
    private final AnimState diveChaseState = new AnimState("dive_chase");
    /** The object group that stops the enemy's sight lines; -1 for every static body. */
    protected int collisionMask = -1;
    /**
     * Seconds until the next idle decision; counted down only in idle or landing, and set by
     * jumpTowards and setActionCooldown.
     */
    protected float actionCooldown;
    /**
     * While positive, decideAttack returns early; it is decremented on every update whatever the
     * state.
     */
    protected float attackCooldown2;
    /**
     * Standing body height that resetHitbox restores; the slide hitbox uses 65 instead.
     */
    protected float defaultHeight = 105f;
    /**
     * These five flags are set only from spawn tags in the constructor.
     */
    protected boolean canBlow;
    protected boolean canSlide;
    protected boolean canFire;
    protected boolean canIce;
    protected boolean canDive;
    /**
     * 1 selects the fire sound, 2 the ice sound and projectile in onAnimationEvent.
     */
    private int blowMode;
    private float stunTimer2;
    /**
     * Set to 1 second by startRetreat; while positive, isAttackable returns false.
     */
    private float retreatTimer;
    /**
     * Only the first non-null particle is kept; setAura(null) removes it from the stage.
     */
    private ParticleActor aura;
    /**
     * Set by onTargetLost and consumed by the next expired actionCooldown, which then calls
     * decideAttack instead of moving.
     */
    private boolean pendingJump;
    /**
     * Paces the dive-leap check in updateBehavior to once every 0.03 seconds.
     */
    private float iceAttackTimer;
    /**
     * Created on the first ice blow and kept for reuse; it is destroyed when blowState exits but
     * the field is not cleared.
     */
    private WipeBar iceProjectile;
    /**
     * Seconds since the last onAfterCollide; below 2, idle decisions hop forward when there is
     * ground two tiles ahead.
     */
    private float idleTimer2;
    private final Vector2 tmpVector = new Vector2();
    /**
     * Velocity that the ready_jump completion listener applies.
     */
    private Vector2 jumpTarget = new Vector2();

    public PocongEnemy(SpawnData data) {
        super(data);
        // The body is 40 wide and defaultHeight tall; the idle animation sits 15 px below the body
        // origin to match.
        setTransform(false);
        setBodySize(40, defaultHeight, 45f);
        boolean enemyState = GameSettings.debugEnabled;
        // Slide and blow become reachable from idle and landing, and dive_chase from dive.
        idleState.addTransition(slideState);
        landingState.addTransition(slideState);
        idleState.addTransition(blowState);
        landingState.addTransition(blowState);
        diveState.addTransition(diveChaseState);
        animation = new SpineActor(Atlases.levelAtlas,
                AssetFiles.resolveFile("anim/pocong.skel"));
        animation.setY(-15);
        addActor(animation);
        // Spine events go to onAnimationEvent, which turns "blow" and "blow_end" into game events.
        animation.setEventListener(this::onAnimationEvent);
        dizzyAttach = animation.findBone("bone3");
        laughIdleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int id) {
                animation.setAnimationWithListener("laugh", false, 1,
                        new SpineActor.CompleteListener() {
                            @Override
                            public void onComplete() {
                                setStateNoForce(idleState);
                            }
                        });
            }
        });
        idleState.setEnterListener((id) -> playIdle(id));
        attackState.setEnterListener((id) -> playAttack(id));
        landingState.setEnterListener((id) -> playLanding(id));
        jumpState.setEnterListener((id) -> playJumpUp(id));
        attackedState.setEnterListener((id) -> playAttacked(id));
        dyingState.setEnterListener((id) -> playDying(id));
        laughState.setEnterListener((id) -> playLaugh(id));
        slideState.setEnterListener((id) -> startSlide(id));
        // Leaving the slide restores the standing hitbox and the 0.8 speedScale that
        // startSlideAttack had lowered to 0.03.
        slideState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                resetHitbox();
                speedScale = 0.8f;
            }
        });
        dizzyState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int id) {
                animation.setAnimation("dizzy", true, 1);
            }
        });
        // The blow ends with a forced return to idle when its animation completes.
        blowState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int id) {
                animation.setAnimationWithListener("attack_blow", false,
                        1.0F, new SpineActor.CompleteListener() {
                            @Override
                            public void onComplete() {
                                setState(idleState, true);
                            }
                        });
            }
        });
        // EVENT_BLOW_END is also sent here, so listeners get an end event even when the state is
        // left before the animation's own "blow_end" event.
        blowState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                fireEvent(EVENT_BLOW_END);
                if (iceProjectile != null) {
                    iceProjectile.destroy();
                }
            }
        });
        // When the wind-up finishes, the stored jumpTarget becomes the velocity and a
        // FallDespawnBehavior is added; onCollision removes it again when canDive is set.
        readyJumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int id) {
                animation.setAnimationWithListener("ready_jump", false,
                        1.0F, new SpineActor.CompleteListener() {
                            @Override
                            public void onComplete() {
                                setVelocity(jumpTarget);
                                addEffect(new FallDespawnBehavior());
                                setState(jumpState, true);
                            }
                        });
            }
        });
        // While diving, a JitterChaseBehavior built with 400 and 200 is attached, and the exit
        // listener removes it.
        diveState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int id) {
                animation.setAnimation("dive", true, 1);
                JitterChaseBehavior jitter = new JitterChaseBehavior(getWorld(),
                        400, 200);
                addEffect(jitter);
            }
        });
        diveState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                removeEffect(JitterChaseBehavior.class);
            }
        });
        // The homing behavior is pointed at whatever target holds on entry and is removed on exit.
        diveChaseState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int id) {
                animation.setAnimation("dive_chase", true, 1);
                HomingBehavior homing = new HomingBehavior();
                addEffect(homing);
                homing.setTarget(target);
            }
        });
        diveChaseState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                removeEffect(HomingBehavior.class);
            }
        });
        if (hasSpawnTag(1)) {
            canBlow = true;
        }
        if (hasSpawnTag(2)) {
            canSlide = true;
        }
        if (hasSpawnTag(3)) {
            canFire = true;
        }
        if (hasSpawnTag(4)) {
            canIce = true;
        }
        // Dive is enabled only when the skeleton has a "ready_jump" animation, because
        // readyJumpState plays that clip.
        if (hasSpawnTag(5)) {
            if (this.animation.hasAnimation("ready_jump")) {
                canDive = true;
            }
        }
    }

    /**
     * Plays at double speed and forces idle when done.
     */
    private void playAttack(int id) {
        animation.setAnimationWithListener("attack", false, 2,
                new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
    }

    /**
     * Horizontal velocity is zeroed before the landing clip, so the enemy does not slide while it
     * plays.
     */
    private void playLanding(int id) {
        setVelocityX(0);
        animation.setAnimationWithListener("landing", false, 1.4f,
                new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
    }

    private void playJumpUp(int id) {
        animation.setAnimation("jump_up", false, 1.3f);
    }

    private void playAttacked(int id) {
        animation.setAnimation("attacked", false, 1.3f);
    }

    /**
     * Starts the fade at once; the dying clip's completion listener does nothing.
     */
    private void playDying(int id) {
        triggerFade();
        animation.setAnimationWithListener("dying", false, 1.3F,
                new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                    }
                });
        playSound("enemy1_die");
    }

    private void playLaugh(int id) {
        animation.setAnimationWithListener("laugh", false,
                1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
        playSound("enemy1_laugh");
    }

    /**
     * Entering idle while on the ground goes straight to diveState, so the "idle" loop plays only
     * while airborne.
     */
    private void playIdle(int id) {
        if (isOnGround()) {
            setState(diveState, true);
        } else {
            animation.setAnimation("idle", true, 0.4f);
        }
    }

    /**
     * After the target is reset, a grounded enemy falls back to diving.
     */
    @Override
    public void resetTarget() {
        super.resetTarget();
        if (isOnGround()) {
            setState(diveState, true);
        }
    }

    /**
     * Switches to dive_chase through setStateNoForce, so the switch can be refused.
     */
    @Override
    protected void onTargetSpotted() {
        super.onTargetSpotted();
        if (isOnGround()) {
            setStateNoForce(diveChaseState);
        }
    }

    @Override
    public void equipDiveGear() {
        super.equipDiveGear();
    }

    /**
     * The hitbox is lowered before EVENT_SLIDE fires. Completing the clip does nothing; the slide
     * ends through the speed check in updateBehavior, endSlide or onAfterCollide.
     */
    private void startSlide(int id) {
        setSlideHitbox();
        fireEvent(EVENT_SLIDE);
        animation.setAnimationWithListener("slide", false,
                2.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                    }
                });
    }

    protected void onAnimationEvent(String eventName) {
        if (eventName.equals("blow")) {
            // Ice blows also place the projectile, but fire blows only play a sound.
            fireEvent(EVENT_BLOW, new BaseScreen.ScreenData(blowMode));
            if (blowMode == 1) {
                SoundManager.getInstance().play("enemy1_fire");
            } else if (blowMode == 2) {
                SoundManager.getInstance().play("enemy1_ice");
                if (iceProjectile == null) {
                    iceProjectile = new WipeBar(this);
                    // Only a newly created projectile gets the 300 width at level 5 and up,
                    // because later blows reuse it.
                    if (getLevel() >= 5) {
                        iceProjectile.setTargetWidth(300f);
                    }
                }
                // The projectile starts in the facing direction given by the sign of scaleX and is
                // placed 50 px to that side of the enemy's X.
                iceProjectile.start(getScaleX());
                if (getScaleX() > 0) {
                    iceProjectile.setX(getX() + 50f);
                } else {
                    iceProjectile.setX(getX() - 50f);
                }
                iceProjectile.setY(getY());
                getWorld().addActor(iceProjectile);
            }
        } else if (eventName.equals("blow_end")) {
            fireEvent(EVENT_BLOW_END);
        }
    }

    /**
     * A non-null particle is ignored once an aura is set; null removes and clears the current one.
     */
    public void setAura(ParticleActor particle) {
        if (particle != null) {
            if (aura == null) {
                aura = particle;
            }
        } else {
            if (aura != null) {
                aura.remove();
                aura = null;
            }
        }
    }

    /**
     * Reads the bottom before resizing and then sets Y to bottom plus half the height, which keeps
     * the feet in place. Example: bottom 100 with height 105 gives Y 152.5.
     */
    protected void resetHitbox() {
        float footY = getBottom();
        setBodySize(40, defaultHeight, 45f);
        this.setY(footY + getHeight() / 2f);
        animation.setY(-15);
    }

    /**
     * Same foot-preserving resize with height 65; bottom 100 gives Y 132.5, and the animation
     * moves up to Y 4.
     */
    protected void setSlideHitbox() {
        float footY = getBottom();
        setBodySize(40, 65, 45f);
        this.setY(footY + getHeight() / 2f);
        animation.setY(4);
    }

    /**
     * Reacts only at level 5 and up, and only when canReachActors finds the target within maxRange
     * through collisionMask.
     */
    @Override
    public void beginStalk() {
        super.beginStalk();
        playSound("enemy1_show");
        if (getLevel() > 4) {
            if (target != null) {
                if (getWorld().canReachActors(this, target, 40, maxRange, collisionMask)) {
                    // Fire takes priority; with canBlow the enemy slides, and with canIce it blows
                    // ice only if tryIceAttack agrees.
                    if (canFire) {
                        blowMode = 1;
                        setState(blowState, true);
                    } else if (canBlow) {
                        // A LaserEnemy instance takes no action here.
                        if (this instanceof LaserEnemy) {
                        } else if (!isStunned()) {
                            setState(idleState, true);
                            float diff = target.getX() - getX();
                            // Slides only when the feet are within 1 px of the same height, the
                            // target is under 450 px away horizontally and the enemy faces it.
                            if (Math.abs(target.getBottom() - getBottom()) < 1f && Math.abs(diff) < 450f && isFacingTarget()) {
                                startSlideAttack();
                            }
                        }
                    } else if (canIce && tryIceAttack()) {
                        blowMode = 2;
                        setState(blowState, true);
                    }
                }
            }
        }
    }

    /**
     * Needs a horizontal gap between 50 and 350 px (400 at level 5 and up) with the target in
     * front. Example at level 2: gap 200 while facing gives an ice blow and a 2-second
     * attackCooldown2.
     */
    private boolean tryIceAttack() {
        if (target == null) {
            return false;
        }
        // This local shadows the field maxRange.
        float maxRange = 350f;
        if (getLevel() >= 5) {
            maxRange = 400f;
        }
        float diffY = target.getBottom() - getBottom();
        float diffX = target.getX() - getX();
        if (Math.abs(diffX) < maxRange && Math.abs(diffX) > 50f && isFacingTarget()) {
            startIceBlow();
            attackCooldown2 = 2f;
            if (getLevel() >= 5) {
                attackCooldown2 = 1f;
            }
            return true;
        }
        return false;
    }

    /**
     * Timers tick first; decisions are made only in idle or landing, and the slide state is only
     * watched for slowing down.
     */
    @Override
    protected void updateBehavior(float delta) {
        boolean move;
        if (retreatTimer > 0f) {
            retreatTimer -= delta;
        }
        if (stunTimer2 > 0f) {
            stunTimer2 -= delta;
        }
        if (state == idleState || state == landingState) {
            actionCooldown -= delta;
            if (actionCooldown < 0) {
                if (pendingJump) {
                    pendingJump = false;
                    decideAttack();
                } else {
                    // Levels 2 to 4 fall through to the 0.5 to 0.7 range, because level 5 and up
                    // is tested first.
                    if (getLevel() == 0) {
                        actionCooldown = MathUtils.random(1f, 1.2f);
                    } else if (getLevel() == 1) {
                        actionCooldown = MathUtils.random(0.7f, 1f);
                    } else if (getLevel() >= 5) {
                        actionCooldown = MathUtils.random(0.2f, 0.4f);
                    } else if (getLevel() >= 2) {
                        actionCooldown = MathUtils.random(0.5f, 0.7f);
                    }
                    // A target behind the enemy only flips it; moving waits for the next decision.
                    if (target != null && ((target.getX() > this.getX()) &&
                            (this.getScaleX() < 0) || (target.getX() < this.getX() && this.getScaleX() > 0))) {
                        setScaleX(-getScaleX());
                    } else {
                        move = false;
                        boolean retreat = false;
                        if (target != null) {
                            // When the target is higher, a full jump is used if there is ground
                            // one or two tiles ahead, and a wall within 20 px turns this into a
                            // retreat.
                            float heightDiff = target.getBottom() - getBottom();
                            if (heightDiff > 0) {
                                //check upper platform
                                if (isGroundAhead(1f)) {
                                    move = true;
                                    if (isWallAhead()) {
                                        retreat = true;
                                    }
                                } else if (isGroundAhead(2f)) {
                                    move = true;
                                    if (isWallAhead()) {
                                        retreat = true;
                                    }
                                }
                            }
                        } else {
                            tmpVector.set(0, 0);
                        }
                        if (idleTimer2 < 2f) {
                            if (isGroundAhead(2f)) {
                                move = true;
                            }
                        }
                        // Retreat wins; otherwise turnAtEdges with hasGroundAhead flips the enemy,
                        // else it hops in the facing direction, using the 550 jump when move is
                        // set and 300 when not.
                        if (retreat) {
                            startRetreat();
                        } else if (turnAtEdges && hasGroundAhead()) {
                            setScaleX(-getScaleX());
                        } else {
                            if (getScaleX() > 0) {
                                startMove(1, move ? 1 : 0);
                            } else {
                                startMove(-1, move ? 1 : 0);
                            }
                        }
                    }
                }
            }
            // angleDeg against Vector2.Y is folded into -180..180, so the test means within 30
            // degrees of +Y, at a distance between 70 and 220. Example: offset (30, 100) gives
            // len2 10900 and about 17 degrees, which starts a leap.
            if (!isStunned()) {
                if (target != null && canDive) {
                    iceAttackTimer -= delta;
                    if (iceAttackTimer < 0f) {
                        iceAttackTimer = 0.03f;
                        tmpVector.y = target.getY() - getY();
                        tmpVector.x = target.getX() - getX();
                        float angle = tmpVector.angleDeg(Vector2.Y);
                        if (angle > 180f) {
                            angle -= 360f;
                        }
                        if (tmpVector.len2() > 70f * 70f && tmpVector.len2() < 220f * 220f && Math.abs(angle) < 30f) {
                            startReadyJump(tmpVector);
                        }
                    }
                }
            }
        } else if (state == slideState) {
            // a slide that has been slowed down ends
            float speed = Math.abs(this.getVelocityX());
            if (speed < 100f) {
                setState(idleState, true);
            }
        }
        if (attackCooldown2 > 0f) {
            attackCooldown2 -= delta;
        }
        idleTimer2 += delta;
    }

    /**
     * Probes the world one half-tile (32 px) above the feet and tiles*64 px ahead. Example: X 300,
     * facing right, 2 tiles gives sensorX 428.
     */
    private boolean isGroundAhead(float tiles) {
        if (getWorld() == null) return false;

        float sensorX = this.getScaleX() > 0 ? this.getX() + (tiles * 64) : this.getX() - (tiles * 64);
        float sensorY = this.getBottom() + 32;

        return getWorld().hitsAny(sensorX, sensorY, true);
    }

    /**
     * True only if an actor sits 64 px ahead and the sweep from the front edge finds it under 20
     * px away; distance stays -1 when nothing is found.
     */
    private boolean isWallAhead() {
        GameActor wall = null;
        float distance = -1f;
        if (this.getScaleX() < 0) {
            wall = getWorld().getActorAt(this.getX() - 64, this.getBottom() + 32);
            if (wall != null) {
                distance = getWorld().sweepDistance(wall, this.getCenterX(), this.getBottom() + 32, -1, 0, 4f, 25f);
            }
        } else {
            wall = getWorld().getActorAt(this.getX() + 64, this.getBottom() + 32);
            if (wall != null) {
                distance = getWorld().sweepDistance(wall, this.getRight(), this.getBottom() + 32, 1, 0, 4f, 25f);
            }
        }
        if (wall == null) return false;
        return (distance > -1 && distance < 20f);
    }

    /**
     * While jumping, sliding or blowing, the enemy never counts as facing away.
     */
    @Override
    protected boolean isFacingAway() {
        if (state == jumpState) {
            return false;
        } else if (state == slideState) {
            return false;
        } else if (state == blowState) {
            return false;
        }
        return super.isFacingAway();
    }

    @Override
    protected boolean isAttackable() {
        if (retreatTimer > 0f) {
            return false;
        }
        return super.isAttackable();
    }

    /**
     * The timer and speedScale are set even when stunned; otherwise the enemy hops 200 up and 100
     * back against its facing, with friction off until onLanded.
     */
    private void startRetreat() {
        retreatTimer = 1f;
        speedScale = 0.8f;
        if (isStunned()) {
            return;
        }
        float speed = (this.getScaleX() > 0 ? -100 : 100);
        setVelocityY(200);
        setVelocityX(speed);
        frictionCoeff = 0f;
    }

    /**
     * While sliding, any CharacterActor is knocked 600 px/s in the slide direction and 400 up;
     * zero velocity counts as leftward. Hitting a Hero resets lastHitTimer, so decideAttack waits
     * 2 seconds.
     */
    @Override
    public int attackTarget(GameActor act) {
        int result = 0;
        float velocityX;
        if (state == slideState) {
            if (act instanceof CharacterActor character) {
                velocityX = this.getVelocityX();
                if (velocityX > 0f) {
                    result = character.attack(this, 1f,
                            600f, 400f);
                } else {
                    result = character.attack(this, 1f,
                            -600f, 400f);
                }
            }
            if (act instanceof Hero) {
                this.lastHitTimer = 0;
            }
            return result;
        }
        return super.attackTarget(act);
    }

    @Override
    protected boolean canSeeTarget(GameActor act) {
        // The sight line starts 25 px below the top at the enemy's X and is swept to the target's
        // position within maxRange against collisionMask.
        float startY = getTop() - 25f;
        float startX = getX();
        return getWorld().sweepTo(
                startX,
                startY,
                act.getX(),
                act.getY(),
                10,
                maxRange,
                collisionMask
        );
    }

    @Override
    public void onCollision(Array collisions) {
        super.onCollision(collisions);
        if (canDive) {
            removeEffect(FallDespawnBehavior.class);
        }
    }

    @Override
    public void onLanded(Array collisions) {
        super.onLanded(collisions);
        // Restores friction that jumps, hops and retreats set to 0.
        frictionCoeff = 0.05f;
    }

    /**
     * Any collision except while attacked ends a slide, or else returns to idle without forcing
     * and flips facing. It then restarts idleTimer2 and resets the target.
     */
    @Override
    public void onAfterCollide(Array collisions) {
        super.onAfterCollide(collisions);
        if (this.state != attackedState) {
            if (this.state == slideState) {
                setState(idleState, true);
            } else {
                setStateNoForce(idleState);
                setScaleX(-this.getScaleX());
            }
        }
        idleTimer2 = 0f;
        resetTarget();
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Removes the aura along with the enemy.
        setAura(null);
    }

    @Override
    protected void onTargetLost() {
        // Only raises the flag; the attack decision waits for the next expired actionCooldown.
        pendingJump = true;
    }

    @Override
    public void setOnGround(boolean onGround) {
        super.setOnGround(onGround);
    }

    @Override
    protected void onGrabbed(CatchArea area) {
        // A grab on the ground puts the enemy back into diving.
        super.onGrabbed(area);
        if (isOnGround()) {
            setState(diveState, true);
        }
    }

    @Override
    public int getKind() {
        return 1;
    }

    /**
     * Solves dy = vy*t + g*t*t/2 for vy, giving vy = -g*t/2 + dy/t. Example: gravity y -1000, t
     * 0.5, dy 0 gives 250.
     */
    private float computeJumpSpeed(float diffY, float timeToTarget) {
        return getGravity().y * 0.5f * -1f * timeToTarget + diffY / timeToTarget;
    }

    public boolean isBlowEnabled() {
        return canBlow;
    }

    @Override
    public void turnAround() {
        if (state == slideState) {
            return;
        }
        super.turnAround();
    }

    /**
     * Gives up on targets steeper than 45 degrees. Horizontal speed steps with distance (over 400
     * gives 600, over 300 gives 500, over 200 keeps 400, else 300), and its sign follows facing,
     * not diffX. Example: diffX 250 gives 400 and t 0.625.
     */
    protected void jumpTowards(float targetX, float targetY) {
        float diffX = targetX - this.getX();
        float diffY = targetY - this.getY();
        if (Math.abs(diffY) > Math.abs(diffX)) {
            return;
        }
        float runSpeed = 400f;
        if (Math.abs(diffX) > 400f) {
            runSpeed = 600f;
        } else if (Math.abs(diffX) > 300f) {
            runSpeed = 500f;
        } else if (Math.abs(diffX) > 200f) {
        } else {
            runSpeed = 300f;
        }
        if (getLevel() >= 5) {
            runSpeed *= 1.4f;
        }
        if (this.getScaleX() < 0) {
            runSpeed = -runSpeed;
        }
        float sec = Math.abs(diffX) / Math.abs(runSpeed);
        float desiredSpeed = computeJumpSpeed(diffY, sec);
        // At level 5 and up, the vertical speed is scaled after it was solved for the 1.4x
        // horizontal speed.
        if (getLevel() >= 5) {
            desiredSpeed *= 1.3f;
        }
        setVelocity(runSpeed, desiredSpeed);
        frictionCoeff = 0f;
        SoundManager.getInstance().play("enemy1_attack_jump");
        actionCooldown = 2f;
        if (getLevel() >= 5) {
            actionCooldown = 0.5f;
        }
    }

    public boolean startSlideAttack() {
        float desiredSpeed;
        // Does nothing unless the unforced switch to slide is accepted; then friction-driven
        // slowing is cut to 0.03 and the speed is set from facing.
        if (setStateNoForce(slideState)) {
            speedScale = 0.03f;
            if (getLevel() >= 5) {
                desiredSpeed = 1000f;
            } else {
                desiredSpeed = 700f;
            }
            setVelocityX(getScaleX() < 0 ? -desiredSpeed : desiredSpeed);
            // A 3-second one-shot guarantees the slide ends even if it never slows below 100.
            scheduler.addOneShot(3f,
                    this::endSlide);
            SoundManager.getInstance().play("enemy1_sliding");
            return true;
        }
        return false;
    }

    private void endSlide() {
        // The guard stops the timer from cutting short a state entered after the slide ended.
        if (state == slideState) {
            setState(idleState, true);
        }
    }

    private void startIceBlow() {
        blowMode = 2;
        setStateNoForce(blowState);
    }

    private void startFireBlow() {
        blowMode = 1;
        setStateNoForce(blowState);
    }

    private void startReadyJump(Vector2 tmpVector) {
        jumpTarget.set(tmpVector);
        // Only the direction toward the target is kept; setVelocity always receives a vector of
        // length 900, however near the target is.
        jumpTarget.setLength(900f);
        setState(readyJumpState, true);
    }

    /**
     * Requires a hittable target, at least 2 seconds since a hero was hit and no attackCooldown2;
     * the options are then tried in order, and the first that fires sets handled.
     */
    protected void decideAttack() {
        boolean handled = false;
        if (target == null) {
            return;
        }
        if (!target.canReceiveHit()) {
            return;
        }
        if (this.lastHitTimer < 2f) {
            return;
        }
        if (this.attackCooldown2 > 0f) {
            return;
        }
        float diffY = target.getBottom() - getBottom();
        float diffX = target.getX() - getX();
        // canBlow gates the slide: same floor within the range (300; 450 at level 5 and up; 200 at
        // level 5 and up when canSlide). Example at level 1: diffX 250 while facing slides with a
        // 3-second cooldown.
        if (canBlow) {
            float effectiveDropDistance = 300f;
            if (getLevel() >= 5) {
                effectiveDropDistance = 450f;
            }
            if (getLevel() >= 5 && canSlide) {
                effectiveDropDistance = 200f;
            }
            if (Math.abs(diffY) < 1f
                    && Math.abs(diffX) < effectiveDropDistance
                    && isFacingTarget()) {
                startSlideAttack();
                attackCooldown2 = 3f;
                handled = true;
                if (getLevel() >= 5) {
                    attackCooldown2 = 1f;
                }
            }
        }
        if (!handled) {
            // canSlide gates the jump, which needs a horizontal gap between 200 and 450 px (100
            // and 550 at level 5 and up).
            if (canSlide && !isStunned()) {
                float effectiveJumpDistance = 450f;
                float effectiveMinJumpDistance = 200f;
                if (getLevel() >= 5) {
                    effectiveJumpDistance = 550f;
                    effectiveMinJumpDistance = 100f;
                }
                if (Math.abs(diffX) < effectiveJumpDistance &&
                        Math.abs(diffX) > effectiveMinJumpDistance && isFacingTarget()) {
                    // Rectangle.tmp is a shared scratch rectangle; the 128-high strip from the
                    // enemy to the target must be free before jumping.
                    Rectangle area = Rectangle.tmp;
                    area.setSize(Math.abs(diffX), 128f);
                    if (diffX > 0) {
                        area.setX(getX());
                    } else {
                        area.setX(getX() - area.width);
                    }
                    area.setY(getY());
                    if (getWorld().isAreaFree(area, true)) {
                        handled = true;
                        jumpTowards(target.getX(), target.getY());
                    }
                }
            }
        }
        if (!handled) {
            // Fire needs an unguarded target within 100 px vertically and a horizontal gap between
            // 100 and 500 px (70 and 700 at level 5 and up); it returns at once.
            if (canFire && !isStunned() && !target.isGuarding()) {
                float effectiveFireDistance = 500f;
                float effectiveMinFireDistance = 100f;
                if (getLevel() >= 5) {
                    effectiveFireDistance = 700f;
                    effectiveMinFireDistance = 70f;
                }
                if (Math.abs(diffX) < effectiveFireDistance &&
                        Math.abs(diffX) > effectiveMinFireDistance && Math.abs(diffY) < 100f &&
                        isFacingTarget()) {
                    startFireBlow();
                    attackCooldown2 = 2f;
                    if (getLevel() >= 5) {
                        attackCooldown2 = 0.5f;
                    }
                    return;
                }
            }
        }
        if (!handled) {
            // Ice is the last resort, and tryIceAttack checks range and facing itself.
            if (canIce && !isStunned() && !target.isFrozen() && !target.isFrozen()) {
                tryIceAttack();
            }
        }
    }

    /**
     * Ignores movement requests made from outside the class.
     */
    @Override
    public void setMoveDirection(float velocityX) {
    }

    public void setActionCooldown(float cooldown) {
        actionCooldown = cooldown;
    }

    public boolean isSliding() {
        return state == slideState;
    }

    /**
     * speedScale is reset even when the move is then refused because the enemy is stunned or
     * sliding. The horizontal speed is 205 plus a random -10 to 10, and friction stays off until
     * onLanded.
     */
    protected void startMove(int direction, int jumpMode) {
        speedScale = 0.8f;
        if (isStunned()) {
            return;
        }
        if (state == slideState) {
            return;
        }
        float jumpSpeed = (jumpMode == 1 ? 550f : 300f);
        float speed = (direction < 0 ? -205f : 205f) + MathUtils.random(-10, 10);
        setVelocityY(jumpSpeed);
        setVelocityX(speed);
        frictionCoeff = 0f;
    }
}
