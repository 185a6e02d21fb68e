/*
 * Ninja enemy that throws shuriken, dodges incoming board slots, leaps at the target into a kungfu
 * attack and can flee after being hit. Spawn tags 3 and 4 turn on ranged throwing and fleeing. A
 * throw has two steps: throwProjectile or holdProjectile stores a projectile and enters the throw
 * state, then the animation's "throw" event sends it out through fireEvent on THROW_SLOT, and
 * level 5 or higher sends a second one 0.3 s later. The level scales the dodge and dash chances
 * and the throw range. A flight that ends against a blocking wall fades the ninja out and destroys
 * it.
 */
package game.enemy;

import app.screen.BaseScreen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.BoardSlot;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;
import game.level.Projectile;
import game.level.Shuriken;

public class NinjaEnemy extends EdgeAwareEnemy {
    /**
     * Set to 3 s by each throw, and it counts down in updateBehavior. While it is positive,
     * decideAttack returns before throwing.
     */
    protected float dashCooldown;
    protected boolean ignoreGravity;
    protected boolean ignoreTerrain;
    /**
     * Ids taken once at class load. THROW_SLOT tags the projectile events, and DASH_SLOT is the
     * scheduler entry cancelled when fleeing.
     */
    public static final int THROW_SLOT = IdGenerator.nextId();
    public static final int DASH_SLOT = IdGenerator.nextId();
    private Projectile heldProjectile;
    private final AnimState jumpRunState = new AnimState("jump_run");
    private final AnimState throwState = new AnimState("throw");
    private final AnimState dodgeState = new AnimState("dodge");
    private final AnimState kungfuState = new AnimState("kungfu");
    private final AnimState runAwayState = new AnimState("run _away");
    /**
     * Period of the flee check in updateBehavior, reset to 0.1 each time it runs out.
     */
    private float hitCooldown2 = 0.1f;
    private boolean chaseEnabled;
    private boolean counterEnabled;

    public NinjaEnemy(SpawnData data) {
        super(data);
        ignoreGravity = false;
        ignoreTerrain = false;
        if (this.hasSpawnTag(3)) {
            this.chaseEnabled = true;
        }
        if (this.hasSpawnTag(4)) {
            this.counterEnabled = true;
        }
        // Removes the earlier animation actor from this group before the ninja skeleton replaces
        // it, so two skeletons are not drawn.
        animation.remove();
        animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/ninja.skel"));
        animation.setY(-15f);
        addActor(animation);
        animation.setEventListener(this::onAnimationEvent);
        dizzyAttach = animation.findBone("bone3");
        idleState.addTransition(throwState);
        chaseState.addTransition(throwState);
        kungfuState.addTransition(chaseState);
        jumpRunState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromState) {
                animation.setAnimation("run", true, 1.2f);
            }
        });
        throwState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromState) {
                animation.setAnimationWithListener("throw", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        dodgeState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromState) {
                // Uncollidable while dodging. The exit listener restores this however the state
                // ends.
                setCollidable(false);
                animation.setAnimationWithListener("dodge", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        dodgeState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                setCollidable(true);
            }
        });
        kungfuState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int fromState) {
                animation.setAnimation("attack_kungfu", false, 1f);
            }
        });
        runAwayState.setEnterListener(new AnimState.EnterListener() {
            private void playRun() {
                animation.setAnimation("run", true, 1f);
            }

            @Override
            public void onEnter(int fromState) {
                // Uncollidable while fleeing, so the ninja is not stopped or hit on its way out.
                setCollidable(false);
                animation.setAnimation("idle", false, 1f);
                // stand still briefly, then start running
                scheduler.addOneShot(0.3f, () -> playRun());
            }
        });
        name = "c";
    }

    /**
     * Jumps up at 500 and moves 700 sideways toward the sign of dx (target x minus own x), then
     * forces the kungfu state, during which onAttackHit skips its base handling.
     */
    private void dashAway(float dx) {
        setVelocityY(500);
        if (dx < 0) {
            setVelocityX(-700);
        } else {
            setVelocityX(700);
        }
        setState(kungfuState, true);
    }

    /**
     * Only stores the shuriken. The animation's "throw" event releases it, so if the throw state
     * is not entered, the shuriken stays held until the next such event.
     */
    private void throwProjectile() {
        heldProjectile = new Shuriken();
        heldProjectile.setTarget(this);
        setStateNoForce(throwState);
        dashCooldown = 3f;
    }

    private void releaseThrow() {
        // The second throw is made only if the ninja is still in the throw state when the timer
        // fires, so an interrupted throw drops it.
        if (state == throwState) {
            heldProjectile = new Shuriken();
            heldProjectile.setTarget(this);
            fireEvent(THROW_SLOT, new BaseScreen.ScreenData(heldProjectile));
            heldProjectile = null;
        }
    }

    private void startRunAway(int dx) {
        // Acts only if the state change is accepted. The huge attack cooldown stops further
        // attacks, and the pending dash is cancelled. The caller passes -dx, so the ninja faces
        // away: a target at +100 gives dx = -100 and scale -1.
        if (setState(runAwayState, true)) {
            attackCooldown = 1000f;
            scheduler.requestCancel(DASH_SLOT);
            if (dx > 0) {
                setScaleX(1f);
            } else {
                setScaleX(-1f);
            }
        }
    }

    @Override
    public void onAttackHit(GameActor target, int attackValue) {
        if (state == kungfuState) {
            return;
        }
        super.onAttackHit(target, attackValue);
    }

    @Override
    protected void onAnimationEvent(String event) {
        super.onAnimationEvent(event);
        if (event.equals("throw")) {
            if (heldProjectile != null) {
                fireEvent(THROW_SLOT, new BaseScreen.ScreenData(heldProjectile));
                heldProjectile = null;
                // higher levels throw a second projectile shortly after
                if (getLevel() >= 5) {
                    final NinjaEnemy ninja = this;
                    scheduler.addOneShot(0.3f, new Runnable() {
                        @Override
                        public void run() {
                            ninja.releaseThrow();
                        }
                    });
                }
            }
        }
    }

    public boolean isKungfuing() {
        return state == kungfuState;
    }

    @Override
    public void beginStalk() {
        super.beginStalk();
        // At level 4 or higher with chasing on, stalking opens with an immediate throw.
        if (getLevel() >= 4 && state == stalkState && chaseEnabled) {
            setState(idleState, true);
            throwProjectile();
        }
    }

    public void startJumpRun() {
        setState(jumpRunState, true);
    }

    /**
     * The given projectile is released by the next "throw" event, and the throw state is forced so
     * that event comes.
     */
    public void holdProjectile(Projectile projectile) {
        this.heldProjectile = projectile;
        projectile.setTarget(this);
        setState(throwState, true);
    }

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);
        if (dashCooldown > 0) {
            dashCooldown -= delta;
        }
        // Movement starts only after the 0.3 s pause has switched the animation to "run".
        if (state == runAwayState && animation.getCurrentAnimationName().equals("run")) {
            if (getScaleX() > 0) {
                setMoveDirection(1);
            } else {
                setMoveDirection(-1);
            }
        }
        // For example, a ninja at x 0 facing right that has been hit, with a target at x 100
        // facing left and within 32 vertically, calls startRunAway(-100) and flees left.
        if (hitCooldown2 > 0 && (hitCooldown2 -= delta) < 0) {
            hitCooldown2 = 0.1f;
            // after being hit, run away from a close target facing this ninja
            if (counterEnabled && hitCount >= 1 && target != null) {
                if (state == idleState || state == chaseState) {
                    float dx = target.getX() - getX();
                    float dy = target.getCenterY() - getCenterY();
                    if (Math.abs(dx) < 150 && Math.abs(dy) < 32) {
                        if (dx > 0 && getScaleX() > 0 && target.getScaleX() < 0
                            || dx < 0 && getScaleX() < 0 && target.getScaleX() > 0) {
                            startRunAway((int) -dx);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean isAttackable() {
        if (state == dodgeState) {
            return false;
        }
        return super.isAttackable();
    }

    @Override
    protected boolean canSeeTarget(GameActor target) {
        // The target is ignored while jump-running or fleeing.
        if (state == jumpRunState) {
            return false;
        }
        if (state == runAwayState) {
            return false;
        }
        return super.canSeeTarget(target);
    }

    @Override
    public void onWallHit(Array createdOtems) {
        super.onWallHit(createdOtems);
        // Ending blocked while fleeing means zero stamina, a 0.2 s fade, and destruction after 0.3
        // s.
        if (state == runAwayState && this.isBlocked()) {
            this.setCollidable(false);
            this.setSolid(false);
            setStamina(0);
            setVelocityX(0);
            this.addAction(Actions.fadeOut(0.2f));
            scheduler.addOneShot(0.3f, this::destroy);
        }
    }

    @Override
    public int attackWithType(GameActor collidedActor, float pushSpeed, float throwX, float throwZ, int attackerProp) {
        // Board slots may be dodged. The chance by level is 0: 30%, 1: 50%, 2: 70%, 3 to 4: 70%,
        // and 5 or higher: 90%. Dodging also needs the slot's item to be on the side the ninja
        // faces, the slot centre less than 100 below the ninja's top, the ninja not busy, and a
        // slot rotation above 18. Returning 0 skips the base attack handling.
        if (collidedActor instanceof BoardSlot) {
            boolean doEvade = MathUtils.randomBoolean(0.3f);
            if (getLevel() == 0) {
                doEvade = MathUtils.randomBoolean(0.3f);
            } else if (getLevel() == 1) {
                doEvade = MathUtils.randomBoolean(0.5f);
            } else if (getLevel() == 2) {
                doEvade = MathUtils.randomBoolean(0.7f);
            } else if (getLevel() >= 5) {
                doEvade = MathUtils.randomBoolean(0.9f);
            } else if (getLevel() >= 3) {
                doEvade = MathUtils.randomBoolean(0.7f);
            }
            float dx = ((BoardSlot) collidedActor).getItem().getX() - getX();
            if (getTop() - collidedActor.getCenterY() < 100) {
                if (dx > 0 && getScaleX() > 0 || dx < 0 && getScaleX() < 0) {
                    if (!isBusy() && doEvade && collidedActor.getRotation() > 18) {
                        setState(dodgeState, true);
                        return 0;
                    }
                }
            }
        }
        return super.attackWithType(collidedActor, pushSpeed, throwX, throwZ, attackerProp);
    }

    public void enterIdle() {
        setState(idleState, true);
    }

    /**
     * Throws only with chasing on, a hittable target, lastHitTimer at least 2, an expired dash
     * cooldown, the ninja not busy and facing the target, and a distance strictly between 100 and
     * 450 (550 at level 5 or higher). For example, dx = -500 while facing left throws at level 5
     * but not at level 3.
     */
    @Override
    protected void decideAttack() {
        super.decideAttack();
        if (target == null) {
            return;
        }
        if (!target.canReceiveHit()) {
            return;
        }
        if (lastHitTimer < 2) {
            return;
        }
        if (dashCooldown > 0) {
            return;
        }
        target.getCenterY();
        getCenterY();
        float dx = target.getX() - getX();

        float range;
        if (chaseEnabled && !isBusy()) {
            if (getLevel() >= 5) {
                range = 550;
            } else {
                range = 450;
            }
            if (Math.abs(dx) < range && Math.abs(dx) > 100) {
                if (isFacingTarget()) {
                    throwProjectile();
                }
            }
        }
    }

    /**
     * Only the sign of v matters. A nonzero direction slides at ±5000 with no friction, and zero
     * or a ninja that cannot move brakes with friction 0.8.
     */
    @Override
    public void setMoveDirection(float v) {
        if (!canMove()) {
            v = 0;
        }
        slideSpeed = 0;
        if (v > 0) {
            slideSpeed = 5000;
            friction = 0f;
        } else if (v < 0) {
            slideSpeed = -5000;
            friction = 0f;
        } else {
            friction = 0.8f;
        }
    }

    @Override
    protected void startMove(int xChange, int yChange) {
        // The dash check below queries the world, so there is nothing to do without one.
        if (getWorld() == null) {
            return;
        }
        super.startMove(xChange, yChange);
        if (target != null && target.canReceiveHit()) {
            float dx = target.getX() - getX();
            float dy = target.getCenterY() - getCenterY();
            // Dashes at a hittable target within 400 horizontally and -192 < dy < 80. The chance
            // by level is 0: 30%, 1: 50%, 2: 60%, and 3 or higher: 75%.
            if (Math.abs(dx) < 400 && dy < 80 && dy > -192) {
                boolean doDash;
                if (getLevel() == 0) {
                    doDash = MathUtils.randomBoolean(0.3f);
                } else if (getLevel() == 1) {
                    doDash = MathUtils.randomBoolean(0.5f);
                } else if (getLevel() == 2) {
                    doDash = MathUtils.randomBoolean(0.6f);
                } else {
                    doDash = MathUtils.randomBoolean(0.75f);
                }
                if (doDash) {
                    // only dash when the area between this ninja and the target is free
                    final Rectangle rect = Rectangle.tmp;
                    rect.width = Math.abs(dx);
                    rect.height = 120;
                    if (dx < 0) {
                        rect.x = target.getX();
                    } else {
                        rect.x = getX();
                    }
                    rect.y = getY();
                    if (getWorld().isAreaFree(rect, true)) {
                        dashAway(dx);
                    }
                }
            }
        }
    }

    @Override
    protected void onMissed(GameActor target) {
        super.onMissed(target);
        // A miss also raises hitCount, and the flee check in updateBehavior tests for at least 1.
        hitCount++;
    }
}
