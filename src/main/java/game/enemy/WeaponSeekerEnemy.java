/*
 * Drives a Spine-animated character that wanders, picks up weapons from bubbles and chases or
 * attacks a target. update is the per-frame driver: every timer counts down by delta and, once
 * below zero, is reloaded and runs its step. Those steps fire a timer event, start wandering,
 * steer toward or away from the target, try an attack, jump walls and steer the wanderer toward
 * bubbles. setupAnimations ties each AnimState to a clip, and most one-shot clips return to idle
 * when they complete. Hits lead to landing or, when stamina is gone, to a beaten state that rises
 * after 5 s.
 */
package game.enemy;

import app.collision.GameActor;
import app.screen.Animation;
import app.screen.BaseScreen.ScreenData;
import app.screen.SpriteActor;
import app.ai.RandomWanderBehavior;
import game.item.Bubble;
import app.ids.Weapon;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.BoardSlot;
import app.events.IdGenerator;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class WeaponSeekerEnemy extends CharacterActor {
    protected float maxRange;
    public static final int TIMER_EVENT = IdGenerator.nextId();
    public static final int DROP_WEAPON_EVENT = IdGenerator.nextId();

    /**
     * Countdown to the next wander check, reloaded with a random 2 to 3 s.
     */
    protected float spawnTimer;
    /**
     * Countdown to the next TIMER_EVENT, reloaded to 0.5 s. It starts at 0, so the first update
     * fires the event.
     */
    protected float idleTimer;

    private boolean weaponPriority;
    private SpriteActor dizzyEffect;
    /**
     * These three states are wired only in setupAnimations, so they have no listeners when the
     * no-argument constructor is used.
     */
    private AnimState beatenState = new AnimState("beaten");
    private AnimState riseState = new AnimState("rise");
    private AnimState pickWeaponState = new AnimState("pick_weapon");

    /**
     * Stamina refilled on setup and on each rise; with no stamina left, recoverFromHit picks the
     * beaten state.
     */
    protected float recoveryTime = 3;
    /**
     * attackTimer paces steering at 1 s, chaseTimer the attack checks, dodgeTimer the wall jumps
     * at 0.1 s, and grabTimer the bubble scans at 1 s.
     */
    protected float attackTimer;
    protected float chaseTimer;
    protected float dodgeTimer;
    protected float grabTimer;
    /**
     * When false, the enemy ignores weapons: equipWeapon and tryTakeWeapon do nothing, and no
     * bubble scan runs.
     */
    protected boolean active = true;
    protected boolean spawnsHelpers = true;

    /**
     * Largest vertical gap, compared with getY, at which findClosestTarget still accepts an actor.
     */
    protected float targetRange = 100;
    protected GameActor target;
    /** Off: the enemy picks no target. */
    private boolean aggressive = true;
    /** Off: a wall no longer turns the enemy round. */
    private boolean autoTurn = true;
    /**
     * Scratch list reused by each bubble scan and cleared before it is filled.
     */
    private Array nearbyTargets = new Array();
    private String animName;

    /**
     * Builds no Spine actor and skips setupAnimations, so states and bones stay unwired unless a
     * subclass sets them.
     */
    public WeaponSeekerEnemy() {
    }

    private void showDizzyEffect() {
        // The sprite is created once, and only when a head bone was found. Later calls just add
        // the same sprite back.
        if (dizzyAttach != null && dizzyEffect == null) {
            dizzyEffect = new SpriteActor(new Animation(Atlases.levelAtlas.findRegion("dizzy"), 60, 60));
            dizzyEffect.getAnimation().setFrameDuration(6);
            dizzyEffect.getAnimation().play(true);
        }
        if (dizzyEffect != null) {
            addActor(dizzyEffect);
        }
    }

    /**
     * Collects Bubbles less than 576 away horizontally and 100 vertically whose reach check
     * passes, then takes the only one or the nearest of several. Only the active wander behaviour
     * is redirected toward the bubble; without one, nothing moves.
     */
    private void grabNearbyItem() {
        Array actors = getWorld().getActors();
        nearbyTargets.clear();

        // Every world actor is cast to GameActor before the Bubble test.
        for (Object obj : actors) {
            GameActor actor = (GameActor) obj;
            if (!(actor instanceof Bubble)) continue;
            float dx = actor.getX() - getX();
            float dy = actor.getBottom() - getBottom();
            if (Math.abs(dx) < 576 && Math.abs(dy) < 100 && getWorld().canReach(this, actor, 20, dx)) {
                nearbyTargets.add(actor);
            }
        }

        Bubble bubble = null;
        if (nearbyTargets.size == 1) {
            bubble = (Bubble) nearbyTargets.get(0);
        } else if (nearbyTargets.size > 1) {
            bubble = (Bubble) findNearest(nearbyTargets);
        }

        if (bubble == null) return;

        // A bubble is worth chasing when no weapon is held, or when weaponPriority is on and its
        // weapon's tier is strictly higher; an equal tier is ignored.
        if (getEquippedWeapon() == null || (weaponPriority && getEquippedWeapon().getTier() < bubble.getWeapon().getTier())) {
            RandomWanderBehavior wander = (RandomWanderBehavior) findEffect(RandomWanderBehavior.class);
            if (wander != null) {
                wander.startMove(bubble.getX(), 5);
            }
        }
    }

    /**
     * Probes a point 16 beyond the front edge at two heights: footY + 32, and row * 64 above that.
     * For example, footY 100 with row 2 probes 132 and 260. It jumps when the lower probe is solid
     * and the upper one is open. Row 2 uses a fixed setVelocityY(700).
     */
    private boolean tryWallBounce(int row) {
        float footY = getBottom();
        float x1 = footY + 32;
        float x2 = row * 64 + x1;
        // The probe X depends on facing: 16 past the right edge when scaleX is positive, otherwise
        // 16 before the left edge.
        float worldX;
        if (getScaleX() > 0) {
            worldX = getRight() + 16;
        } else {
            worldX = getLeft() - 16;
        }
        if (!getWorld().isFreeOfStatic(worldX, x1, -1) && getWorld().isFreeOfStatic(worldX, x2, -1)) {
            if (row == 2) {
                setVelocityY(700);
            } else {
                jump();
            }
            // Boost the speed for the jump and restore the previous value afterwards
            float moveSpeed = this.maxSpeed;
            // Speeds of 75 or more are left alone. A 40-speed enemy, for example, gets 75 for 0.5
            // s and then returns to 40.
            if (moveSpeed < 75) {
                this.maxSpeed = 75;
                if (getScaleX() > 0) {
                    setVelocityX(75);
                } else {
                    setVelocityX(-75);
                }
                float speed = moveSpeed;
                scheduler.addOneShot(0.5f, () -> applyKnockback(speed));
            }
            return true;
        }
        return false;
    }

    /**
     * Used only as the delayed restore after a wall jump; it just sets the max speed back to the
     * saved value.
     */
    private void applyKnockback(float speed) {
        setMaxSpeed(speed);
    }

    private void clearTarget() {
        this.target = null;
    }

    private void removeDizzyEffect() {
        if (dizzyEffect != null) {
            dizzyEffect.remove();
        }
    }

    /**
     * Every body gets 75, except the "npc2_hero" animation set, which moves at 40.
     */
    private void applyWeightForType(String name) {
        setMaxSpeed(75);
        if (name.equals("npc2_hero")) {
            setMaxSpeed(40);
        }
    }

    @Override
    public void update(float delta) {
        // The base update runs first, so each step below sees the state and position as the base
        // left them.
        super.update(delta);

        // Fire periodic timer event
        idleTimer -= delta;
        if (idleTimer < 0) {
            idleTimer = 0.5f;
            fireEvent(TIMER_EVENT);
        }

        // Random wandering
        if (spawnsHelpers) {
            spawnTimer -= delta;
            if (spawnTimer < 0) {
                spawnTimer = MathUtils.random(2f, 3f);
                // A new wanderer is added only from idle and only if none is running, so at most
                // one is active at a time.
                if (state == idleState && !hasEffect(RandomWanderBehavior.class)) {
                    addEffect(new RandomWanderBehavior(getWorld(), getX()));
                }
            }
        }

        // Chase target
        if (target != null) {
            attackTimer -= delta;
            float dx = target.getX() - getX();
            if (attackTimer < 0) {
                attackTimer = 1;
                // Steering happens only if the run state is accepted without forcing. An armed
                // enemy then moves toward the target, while an unarmed one is sent the opposite
                // way by faceTarget.
                if (setStateNoForce(runState)) {
                    removeEffect(RandomWanderBehavior.class);
                    if (dx > 0) {
                        if (getEquippedWeapon() != null) {
                            setMoveDirection(1);
                        } else {
                            faceTarget(target);
                        }
                    } else if (getEquippedWeapon() != null) {
                        setMoveDirection(-1);
                    } else {
                        faceTarget(target);
                    }
                }
            }
            // This runs every frame, so within 50 horizontally the enemy stops even between the 1
            // s steering updates.
            if (Math.abs(dx) < 50) {
                setMoveDirection(0);
            }
        }

        // Armed enemies attack the target when it is in range
        if (getEquippedWeapon() != null && target != null) {
            chaseTimer -= delta;
            if (chaseTimer < 0) {
                chaseTimer = 0.25f;
                // isTargetInAttackRange also enters the attack state, so a started attack waits
                // 0.8 s before the next check instead of 0.25 s.
                if (isTargetInAttackRange()) {
                    chaseTimer = 0.8f;
                }
            }
            // This runs every frame while the target stays dead, so several 0.4 s clears may be
            // queued; each one sets target to null only if it is still that dead actor.
            if (target instanceof BaseEnemy && ((BaseEnemy) target).isDead()) {
                GameActor deadTarget = target;
                scheduler.addOneShot(0.4f, () -> {
                    if (target == deadTarget) {
                        clearTarget();
                    }
                });
            }
        }

        // Update dizzy effect position
        if (dizzyEffect != null && dizzyEffect.getParent() != null) {
            // The sprite sits 70 units from the head bone along the bone's world rotation.
            float rotation = dizzyAttach.getWorldRotationX();
            // Without a transform, the actor's own rotation and position are subtracted so the
            // bone's world values become offsets inside this group.
            if (!isTransform()) {
                rotation -= getRotation();
            }
            scratchVector.set(1, 0);
            scratchVector.setLength(70);
            scratchVector.rotateDeg(rotation);

            if (isTransform()) {
                dizzyEffect.setPosition(dizzyAttach.getWorldX() + scratchVector.x,
                        dizzyAttach.getWorldY() + scratchVector.y);
            } else {
                dizzyEffect.setPosition(dizzyAttach.getWorldX() - getX() + scratchVector.x,
                        dizzyAttach.getWorldY() - getY() + scratchVector.y);
            }
        }

        // Wall escape
        dodgeTimer -= delta;
        if (dodgeTimer < 0) {
            dodgeTimer = 0.1f;
            tryWallEscape();
        }

        // Grab items
        if (active && (getEquippedWeapon() == null || target == null)) {
            grabTimer -= delta;
            if (grabTimer < 0) {
                grabTimer = 1;
                if (hasEffect(RandomWanderBehavior.class)) {
                    grabNearbyItem();
                }
            }
        }
    }

    @Override
    public void equipWeapon(Weapon weapon) {
        if (active) {
            super.equipWeapon(weapon);
        }
    }

    @Override
    protected void onHurt() {
        super.onHurt();
        // Each hurt sets a 3 s attack cooldown; startRise resets it to 0.
        setAttackCooldown(3);
    }

    @Override
    public boolean isDead() {
        // This enemy never reports itself dead.
        return false;
    }

    protected void onAnimationEvent(String event) {
    }

    /**
     * Must run after the animation field is set, because the listeners below play clips through
     * that field.
     */
    protected void setupAnimations(SpineActor animation) {
        setMaxStamina(recoveryTime);
        maxRange = 550;

        // Each named Spine event is passed to onAnimationEvent, which does nothing here and is
        // left for subclasses.
        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                onAnimationEvent(name);
            }
        });

        // Either lookup may yield null. showDizzyEffect creates no sprite without a head bone.
        dizzyAttach = animation.findBone("bone_head");
        weaponAttach = animation.findBone("weapon_bone");

        idleState.addTransition(runState);
        idleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int event) {
                removeEffect(RandomWanderBehavior.class);
                animation.setAnimation("idle", true, 1);
                setMoveDirection(0);
            }
        });

        runState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int event) {
                animation.setAnimation("run", true, 1).setMixDuration(0.3f);
            }
        });

        attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int event) {
                removeEffect(RandomWanderBehavior.class);
                animation.setAnimation("attacked", false, 1);
            }
        });

        landingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int event) {
                animation.setAnimationWithListener("landing", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });

        beatenState.setEnterListener(new AnimState.EnterListener() {
            private void delayedRise() {
                startRise();
            }

            @Override
            public void onEnter(int event) {
                removeEffect(RandomWanderBehavior.class);
                animation.setAnimation("beaten", true, 1);
                // The body stops colliding while beaten; only the rise clip's completion turns
                // collision back on.
                setCollidable(false);
                showDizzyEffect();
                AnimState.EnterListener self = this;
                // startRise runs 5 s after entering, whatever state the enemy is in by then.
                scheduler.addOneShot(5, () -> delayedRise());
            }
        });

        riseState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int event) {
                animation.setAnimationWithListener("rise", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                        setCollidable(true);
                    }
                });
                removeEffect(RandomWanderBehavior.class);
            }
        });

        jumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int event) {
                animation.setAnimation("jump", false, 1);
            }
        });

        // The weapon hitbox is locked on a zero-delay scheduled call after entry, and it is
        // unlocked only when the attack clip completes, right after idle is forced.
        attackState.setEnterListener(new AnimState.EnterListener() {
            private void startWeaponAttack() {
                if (equippedWeapon != null) {
                    equippedWeapon.getHitbox().lock();
                }
            }

            @Override
            public void onEnter(int event) {
                animation.setAnimationWithListener("attack", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                        if (equippedWeapon != null) {
                            equippedWeapon.getHitbox().unlock();
                        }
                    }
                });
                AnimState.EnterListener self = this;
                scheduler.addOneShot(0, () -> startWeaponAttack());
                removeEffect(RandomWanderBehavior.class);
                setMoveDirection(0);
            }
        });

        pickWeaponState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int event) {
                removeEffect(RandomWanderBehavior.class);
                setMoveDirection(0);
                animation.setAnimationWithListener("pick_weapon", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
    }

    @Override
    protected void recoverFromHit() {
        setVelocityX(0);
        stun(0);
        // A hit that leaves some stamina plays landing and returns to idle. At zero stamina the
        // enemy is beaten, lies still and cannot move until it rises.
        if (getStaminaRatio() > 0) {
            setState(landingState, true);
        } else {
            setState(beatenState, true);
        }
    }

    /**
     * Needs a non-null target. It rejects a target behind the facing direction or more than 100
     * above or below, then asks for the attack state when less than 100 away horizontally. True
     * means the attack state was entered. For example, facing right with the target 80 ahead and
     * 30 higher, it tries to attack.
     */
    protected boolean isTargetInAttackRange() {
        float dx = target.getX() - getX();
        if (dx > 0 && getScaleX() < 0) {
            return false;
        }
        if (dx < 0 && getScaleX() > 0) {
            return false;
        }
        dx = target.getBottom() - getBottom();
        if (dx > 100) {
            return false;
        }
        if (dx < -100) {
            return false;
        }
        dx = target.getX() - getX();
        return Math.abs(dx) < 100 && setStateNoForce(attackState);
    }

    /**
     * Only a running enemy jumps walls, trying the one-row hop before the two-row jump.
     */
    protected boolean tryWallEscape() {
        if (state == runState) {
            if (tryWallBounce(1)) {
                return true;
            }
            if (tryWallBounce(2)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean canMove() {
        if (state == beatenState) {
            return false;
        }
        return super.canMove();
    }

    public String getAnimName() {
        return animName;
    }

    public boolean isBeaten() {
        return state == beatenState;
    }

    @Override
    public boolean canTakeHit(GameActor attacker) {
        // No new hit is accepted while the attacked clip is playing.
        if (state == attackedState) {
            return false;
        }
        return super.canTakeHit(attacker);
    }

    @Override
    public void onWallHit(Array actors) {
        super.onWallHit(actors);
        // A wall first gets a jump attempt; only if none is taken, and the enemy isn't blocked,
        // does it turn round and stop wandering.
        if (autoTurn && !isBlocked() && !tryWallEscape()) {
            setScaleX(-getScaleX());
            removeEffect(RandomWanderBehavior.class);
            setMoveDirection(0);
        }
    }

    /**
     * A weapon is taken when none is held, or when weaponPriority is on and its tier is strictly
     * higher. The old weapon is then announced with DROP_WEAPON_EVENT, and the pick_weapon clip
     * plays before idle.
     */
    public boolean tryTakeWeapon(Weapon weapon) {
        if (!active) {
            return false;
        }

        Weapon equipped = getEquippedWeapon();
        boolean taken = false;
        if (equipped == null || (weaponPriority && weapon.getTier() > equipped.getTier())) {
            taken = true;
        }

        if (taken) {
            equipWeapon(weapon);
            setState(pickWeaponState, true);
            if (equipped != null) {
                fireEvent(DROP_WEAPON_EVENT, new ScreenData(equipped));
            }
        }

        return taken;
    }

    /**
     * Refills stamina, clears the attack cooldown, removes the dizzy sprite and calls the empty
     * onWeaponLost hook. Collision comes back only when the rise clip completes.
     */
    public void startRise() {
        setMaxStamina(recoveryTime);
        setAttackCooldown(0);
        setState(riseState, true);
        removeDizzyEffect();
        onWeaponLost();
    }

    @Override
    public int attackWithType(GameActor target, float damage, float knockbackDistance, float spriteEffect, int type) {
        // Returns 0 without striking a slot whose rules owner is a Hero or another
        // WeaponSeekerEnemy; all other targets go to the base attack.
        if (target instanceof BoardSlot) {
            CharacterActor owner = ((BoardSlot) target).getRules().getOwner();
            if (owner instanceof Hero || owner instanceof WeaponSeekerEnemy) {
                return 0;
            }
        }
        return super.attackWithType(target, damage, knockbackDistance, spriteEffect, type);
    }

    protected void onWeaponLost() {
    }

    /**
     * Moves the opposite way to the target: a target to the right gives direction -1, as an armed
     * enemy's chase would give 1.
     */
    protected void faceTarget(GameActor target) {
        if (target.getX() - getX() > 0) {
            setMoveDirection(-1);
        } else {
            setMoveDirection(1);
        }
    }

    /**
     * Picks the nearest actor by squared distance, skipping any more than targetRange away
     * vertically; on a tie the earlier actor stays. For example, offsets (30, 40) and (0, 60) give
     * 2500 and 3600, so the first is chosen. When not aggressive, the loop stops at once and no
     * target is kept.
     */
    public void findClosestTarget(Array actors) {
        GameActor oldTarget = target;
        target = null;
        float minDistSq = Float.MAX_VALUE;

        for (Object obj : actors) {
            if (!aggressive) break;
            GameActor actor = (GameActor) obj;
            float dx = actor.getX() - getX();
            float dy = actor.getY() - getY();
            if (Math.abs(dy) > targetRange) continue;
            float distSq = dx * dx + dy * dy;
            if (target == null) {
                target = actor;
                minDistSq = distSq;
            } else if (distSq < minDistSq) {
                target = actor;
                minDistSq = distSq;
            }
        }

        // Losing a target, rather than never having one, asks for idle without forcing.
        if (target == null && oldTarget != null) {
            setStateNoForce(idleState);
        }
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
        // A passive one stands where it is, as a passive monkey or duck does: no wandering either.
        setSpawnsHelpers(aggressive);
    }

    public void setAutoTurn(boolean autoTurn) {
        this.autoTurn = autoTurn;
    }

    public void setWeaponPriority(boolean value) {
        this.weaponPriority = value;
    }

    /**
     * The name is not used here; every body gets the same fixed size.
     */
    protected void setBodySize(String name) {
        setBodySize(35, 120, 45);
    }

    /**
     * Turning this off also drops any running wanderer at once; turning it on only lets the next
     * spawn check add one.
     */
    public void setSpawnsHelpers(boolean value) {
        spawnsHelpers = value;
        if (!spawnsHelpers) {
            removeEffect(RandomWanderBehavior.class);
        }
    }

    public WeaponSeekerEnemy(String name) {
        // The atlas and skeleton load from "anim/" plus the name. The steps run in order, so the
        // animation field is set before setupAnimations wires listeners that play clips through
        // it.
        animation = new SpineMeshActor(AssetFiles.resolveFile("anim/" + name + ".atlas"), AssetFiles.resolveFile("anim/" + name + ".skel"));
        animation.setY(-60);
        addActor(animation);
        applyWeightForType(name);
        setBodySize(name);
        setupAnimations(animation);
        animName = name;
    }
}
