/*
 * Flying enemy run by a state machine of AnimStates: enter listeners start Spine animations, and
 * their completion callbacks mostly return it to flying. Each frame, updateBehavior steers toward
 * the target or straight ahead. On 0.1-second timers it also probes the floor to hover and checks
 * whether a hand attack is possible. Spawn tags pick variants that throw fire or pull actors with
 * a MoteSwarm. Named events inside the animations drive side effects: they grow a companion
 * SwipeEffect sensor in front of the body, throw a projectile or fire ENEMY_TYPE. refresh must run
 * with a world attached to create the swipe actor, and dispose destroys it.
 */
package game.enemy;

import app.ai.MoteSwarm;
import app.collision.ActorStage;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.SoundManager;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import game.level.CatchArea;
import game.level.FireEffect;

public class SundelEnemy extends BaseEnemy {
    /**
     * Set to 0.02 after each attackWithType call while the enemy is alive, and zeroed when the
     * attacked state exits.
     */
    protected float hitTimer;
    private final AnimState flyStartState = new AnimState("fly_start");
    /**
     * Per-class id taken once when the class loads; it is also fired as an event when the
     * "attack_null" animation event arrives.
     */
    public static final int ENEMY_TYPE = IdGenerator.nextId();

    /**
     * Counts down in fly state; each time it passes zero it is reset to 0.1 and a hand attack is
     * tried, so the check runs at most ten times a second.
     */
    private float chaseTimer2;
    /**
     * Suck cooldown: when it runs out it is rechecked every second, and set to four seconds after
     * a suck actually starts.
     */
    private float attackCooldown5;
    /**
     * Created lazily in refresh; the animation-event and attack-hand exit handlers use it without
     * a null check, so they rely on refresh having run first.
     */
    private SwipeEffect swipeEffect;
    /**
     * Throttles think() to once per 0.1 seconds while flying, attacking by hand or laughing.
     */
    private float thinkTimer;
    private final AnimState flyState = new AnimState("fly");
    private final AnimState attackHandState = new AnimState("attack_hand");
    private final AnimState suckState = new AnimState("attack_suck");

    private final float baseHp;
    /**
     * Set by spawn tag 1 and cleared by tag 2; it widens the hand-attack reach and enables the
     * miss animation for distant targets.
     */
    private boolean hasSpecialAttack;
    /**
     * Set by spawn tag 2; without it, "throw" animation events are ignored and the hand-attack
     * reach is not stretched to 600.
     */
    private boolean canThrow;
    private boolean canSuck;
    /**
     * Exists only for spawn tag 3, so null means this enemy is not a suck variant and the suck
     * state starts no animation.
     */
    private MoteSwarm suckLoop;

    /**
     * Invisible hit area kept in front of the enemy: startSwipe makes it a sensor and update
     * widens it at 500 units per second up to maxWidth, so from the reset width of 20 it reaches
     * 120 in 0.2 seconds; reset shrinks it back and clears the sensor.
     */
    public static class SwipeEffect extends GameActor {
        private boolean swiping;
        private float maxWidth = 120;
        private BaseEnemy owner;

        public SwipeEffect(BaseEnemy owner) {
            reset();
            this.owner = owner;
            // Not collidable and frictionless, so it never blocks the world while the owner moves
            // it every frame.
            setCollidable(false);
            setFriction(0);
        }

        @Override
        public void update(float dt) {
            super.update(dt);
            if (swiping) {
                float w = getWidth();
                // At 60 frames per second each frame adds about 8.3 to the width.
                w += dt * 500;
                if (w >= maxWidth) {
                    swiping = false;
                    w = maxWidth;
                }
                setWidth(w);
                if (ActorStage.debugDraw) {
                    updateShape();
                }
            }
        }

        public void startSwipe() {
            setSensor(true);
            swiping = true;
        }

        public BaseEnemy getOwner() {
            return owner;
        }

        /**
         * Called on construction, on the "attack_end" event and when the hand attack exits, so an
         * interrupted swing does not leave a wide sensor behind.
         */
        public void reset() {
            swiping = false;
            setSensor(false);
            setBodySize(20, 40);
            if (ActorStage.debugDraw) {
                updateShape();
            }
        }
    }

    /**
     * Builds the Spine actor, wires animation events and state listeners, then applies spawn tags;
     * the tags are read last, in order, so tag 2 overrides a tag 1 special attack.
     */
    public SundelEnemy(BaseEnemy.SpawnData spawnData) {
        super(spawnData);
        baseHp = 100;
        setTransform(false);
        setBodySize(40, 110, 45);
        addActor(animation = new SpineMeshActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/sundel.skel")));

        animation.setY(-10);
        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                // The "attack" event starts growing the sensor and "attack_end" shrinks it again,
                // bracketing the damaging part of the swing.
                if (name.equals("attack")) {
                    swipeEffect.startSwipe();
                } else if (name.equals("attack_end")) {
                    swipeEffect.reset();
                } else if (name.equals("attack_null")) {
                    fireEvent(ENEMY_TYPE);
                } else if (name.equals("throw")) {
                    // Throw events are ignored unless spawn tag 2 was set.
                    if (canThrow) {
                        throwProjectile();
                    }
                } else if (name.equals("suck")) {
                    onSuckStart();
                }
            }
        });

        dizzyAttach = animation.findBone("head_bone");

        // Allowed transitions: idle leads only to fly, fly fans out to the attacks and laugh, and
        // a suck can turn into a hand attack.
        idleState.addTransition(flyState);
        flyState.addTransition(closeAttackState);
        flyState.addTransition(attackHandState);
        flyState.addTransition(laughState);
        flyState.addTransition(suckState);
        suckState.addTransition(attackHandState);

        flyStartState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int handle) {
                animation.setAnimation("fly", true, 1);
            }
        });


        // Entering idle at once forces fly, so the enemy never rests in idle and every return to
        // idle ends up flying.
        idleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int handle) {
                setState(flyState, true);
            }
        });
        flyState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int handle) {
                animation.setAnimation("fly", true, 1);
            }
        });
        attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int handle) {
                // When the hit reaction ends, a living enemy stops its horizontal movement, and in
                // every case the enemy goes back to fly.
                animation.setAnimationWithListener("attacked", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        if (!isDead()) {
                            setMoveDirection(0);
                        }
                        setState(flyState, true);
                    }
                });
                isDead();
            }
        });
        attackedState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // Clears the post-attack timer whenever the hit reaction is left, whether it
                // finished or was interrupted.
                hitTimer = 0;
            }
        });
        closeAttackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int handle) {
                animation.setAnimationWithListener("close_attack", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(flyState, true);
                    }
                });
            }
        });
        dyingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int handle) {
                triggerFade();
                playSound("enemy7_die");
                animation.setAnimation("died", false, 1);
            }
        });
        attackHandState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int handle) {
                SoundManager.getInstance().play("enemy7_attack_hand");
                // With the special attack, a distant target gets the miss animation
                if (hasSpecialAttack && target != null) {
                    float dx = target.getX() - getX();
                    // Example: a target 150 to the right gives dx 150, which is over 100, so the
                    // miss clip plays and the normal swing is skipped.
                    if (Math.abs(dx) > 100) {
                        // Use miss animation
                        animation.setAnimationWithListener("attack_null", false, 1,
                            new SpineActor.CompleteListener() {
                                @Override
                                public void onComplete() {
                                    setState(flyState, true);
                                }
                            });
                        return;
                    }
                }
                // The normal swing uses a mix duration of 0.4; its "attack" and "attack_end"
                // events drive the swipe sensor.
                animation.setAnimationWithListener("attack", false, 1,
                    new SpineActor.CompleteListener() {
                        @Override
                        public void onComplete() {
                            setState(flyState, true);
                        }
                    }).setMixDuration(0.4f);
            }
        });
        attackHandState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // Resets the sensor on any exit, so a swing cut short by another state leaves no
                // active hit area.
                swipeEffect.reset();
            }
        });
        dizzyState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int handle) {
                animation.setAnimation("dizzy", true, 1);
            }
        });
        laughState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int handle) {
                playSound("enemy7_laugh");
                animation.setAnimationWithListener("laugh", false, 1,
                    new SpineActor.CompleteListener() {
                        @Override
                        public void onComplete() {
                            setState(flyState, true);
                        }
                    });
            }
        });
        suckState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int handle) {
                setMoveDirection(0);
                // Without the tag 3 swarm the state is entered and movement stops, but no
                // animation or pull starts.
                if (suckLoop != null) {
                    suckLoop.setEnabled(true);
                    // The swarm picks its candidates from the actors currently visible in the
                    // world.
                    suckLoop.setCandidates(getWorld().getVisibleActors());
                    animation.setAnimationWithListener("suck", false, 1,
                        new SpineActor.CompleteListener() {
                            @Override
                            public void onComplete() {
                                setState(flyState, true);
                            }
                        });
                    // Any pending scheduler entry with id 1 is cancelled before stopSuckLoop is
                    // scheduled.
                    scheduler.cancelById(1);
                    scheduler.addTween(2, 1, () -> stopSuckLoop());
                }
            }
            private void stopSuckLoop() {
                // Guarded because the exit listener or stamina loss may already have turned the
                // swarm off.
                if (suckLoop != null && suckLoop.isEnabled()) {
                    suckLoop.setEnabled(false);
                }
            }
        });
        suckState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // Disables the swarm on every exit, so an interrupted suck stops pulling.
                onSuckEnd();
                if (suckLoop != null)
                    suckLoop.setEnabled(false);
            }
        });
        if (hasSpawnTag(1)) {
            hasSpecialAttack = true;;
        }
        // Tag 2 makes a projectile variant with range 600 and clears the special attack even when
        // tag 1 is also present.
        if (hasSpawnTag(2)) {
            range = 600;
            canThrow = true;
            hasSpecialAttack = false;
        }
        // Tag 3 makes a suck variant with range 700; the swarm starts disabled and is switched on
        // only while sucking.
        if (hasSpawnTag(3)) {
            range = 700;
            canSuck = true;
            suckLoop = new MoteSwarm();
            suckLoop.setEnabled(false);
            addEffect(suckLoop);
        }
    }

    /**
     * Only while flying: casts a ray down from a point 10 units past the leading edge; if that ray
     * hits nothing but the ray under the centre hits, the enemy is at a ledge, so it drops its
     * target, stops and flips facing.
     */
    private void turnAtEdge() {
        if (state != flyState) {
            return;
        }
        float ex;
        // Negative scaleX means facing left, so the leading edge is the left side.
        if (getScaleX() < 0) {
            ex = getLeft() - 10;
        } else {
            ex = getRight() + 10;
        }
        float dist = getWorld().castRay(ex, getBottom() + 1, 0, -1, 20, 256);
        // A negative distance means the ray found nothing.
        if (dist < 0) {
            float distHere = getWorld().castRay(getX(), getBottom() + 1, 0, -1, 20, 256);
            if (distHere > 0) {
                resetTarget();
                setMoveDirection(0);
                setScaleX(-getScaleX());
            }
        }
    }

    private void startAttackHand() {
        setStateNoForce(attackHandState);
    }

    /**
     * The caller must make sure target is non-null. The target must be hittable and on the facing
     * side. With the special attack it must be within 300 across and between 300 below and 100
     * above; otherwise within 200 across and between 100 below and 100 above. Throwers reach 600
     * across. Example: a plain variant with the target 150 ahead and 50 lower passes, and then a
     * reach check out to 230 decides.
     */
    private void tryAttackHand() {
        if (!target.canReceiveHit()) {
            return;
        }
        float dx = target.getX() - getX();
        if (dx > 0 && getScaleX() < 0) {
            return;
        }
        if (dx < 0 && getScaleX() > 0) {
            return;
        }
        float dy = target.getY() - getY();
        float ar = 300;
        float yn = -300;
        if (!hasSpecialAttack) {
            ar = 200;
            yn = -100;
        }
        if (canThrow) ar = 600;
        if (Math.abs(dx) < ar && dy > yn && dy < 100) {
            if (getWorld().canReachActors(this, target, 20, ar + 30, -1)) {
                startAttackHand();
            }
        }
    }

    /**
     * Needs a target on the facing side and returns whether suckState was actually entered; the
     * caller uses that to choose the longer cooldown.
     */
    private boolean trySuck() {
        if (target == null) {
            return false;
        }
        float dx = target.getX() - getX();
        if (dx > 0 && getScaleX() < 0) {
            return false;
        }
        if (dx < 0 && getScaleX() > 0) {
            return false;
        }
        if (setStateNoForce(suckState)) {
            return true;
        }
        return false;
    }

    private void onSuckStart() { }
    private void onSuckEnd() { }

    /**
     * Spawns a FireEffect 125 units ahead of and 15 below the origin, with velocity 600 in the
     * facing direction; it runs only on a "throw" event for tag 2.
     */
    private void throwProjectile() {
        FireEffect effect = new FireEffect();
        effect.setTarget(this);
        effect.setY(getY() - 15);
        effect.setSpreadX(2);
        if (getScaleX() > 0) {
            effect.setX(getX() + 125);
            effect.setVelocityX(600);
        } else {
            effect.setX(getX() - 125);
            effect.setVelocityX(-600);
        }
        getWorld().addActor(effect);
    }

    /**
     * Despite looking for overlap, this tests CatchAreas below: it returns true when a CatchArea's
     * top is under this body's bottom by more than 0 and less than maxDist and the two overlap
     * horizontally.
     */
    private boolean hasBlockAbove(float maxDist) {
        for (GameActor actor : (Array<GameActor>) getWorld().getVisibleActors()) {
            float d = getBottom() - actor.getTop();
            if (actor instanceof CatchArea && d > 0 && d < maxDist) {
                if (actor.getRight() > getLeft()
                    && actor.getLeft() < getRight()) {
                    return true;
                }
            }
        }
        return false;
    }

    // Keeps hovering above the floor and rises over steps ahead
    private void think() {
        // The world is absent when the actor is not on a stage, and every probe below needs it.
        if (getWorld() == null) {
            return;
        }
        float floorDist = getWorld().castRay(getX(), getBottom() + 1, 0, -1, 10, 60);
        // A result of -1 or lower means the downward ray hit nothing; a nearby CatchArea then
        // counts as floor.
        boolean hasFloor = floorDist > -1;
        if (!hasFloor) {
            hasFloor = hasBlockAbove(50);
        }
        // spd first holds a probe x 40 units ahead, then is reused as the climb speed: 300 when
        // the probe at foot level is blocked but 64 units higher is free, otherwise 0.
        float spd;
        if (getScaleX() > 0) {
            spd = getX() + 40;
        } else {
            spd = getX() - 40;
        }
        if (!getWorld().isFreeOfStatic(spd, getBottom(), -1)) {
            if (getWorld().isFreeOfStatic(spd, getBottom() + 64, -1)) {
                spd = 300;
            } else {
                spd = 0f;
            }
        } else {
            spd = 0f;
        }
        if (hasFloor) {
            setFriction(0);
            // Pushes toward a hover height of 50: a floor 30 below gives 80 upward and a floor 50
            // below gives 0; the step climb speed of 300 wins when it is larger.
            float v = (50 - floorDist) * 4;
            if (spd > v) {
                v = spd;
            }
            Vector2 vel = getVelocity();
            vel.y = v;
            setVelocity(vel);
        } else {
            // With no floor, vertical speed is left alone and a friction of 0.2 slows the body.
            setFriction(0.2f);
        }
        turnAtEdge();
    }

    /**
     * Adds a push of length dt*300 along the sign of dx, which is the scaleX, so only its
     * direction matters. It then caps the total speed at 100, because len2 over 10000 means a
     * speed above 100. At dt 1/60 each call adds 5.
     */
    private void moveForward(float dx, float dt) {
        scratchVector.set(dx, 0);
        scratchVector.setLength(dt * 300);
        Vector2 v = getVelocity();
        v.add(scratchVector);
        if (v.len2() > 10000) {
            v.setLength(100);
        }
        setVelocity(v);
    }

    /**
     * Same push and cap as moveForward, but aimed horizontally at the target, because y is zeroed
     * and height comes only from think(). It reuses the shared scratchVector. With the target at
     * the same x, the push stays zero because libGDX setLength leaves a zero vector unchanged.
     */
    protected void moveTowardTarget(GameActor target, float dt) {
        scratchVector.set(target.getX(), target.getY());
        scratchVector.sub(getX(), getY());
        Vector2 v = scratchVector;
        v.y = 0;
        v.setLength(dt * 300);
        v = getVelocity();
        v.add(scratchVector);
        if (v.len2() > 10000) {
            v.setLength(100);
        }
        setVelocity(v);
    }

    @Override
    public boolean tryCounterAttack(GameActor attacker, float damage, float staminaCost) {
        boolean b = super.tryCounterAttack(attacker, damage, staminaCost);
        if (b) {
            // A successful counter sets horizontal velocity to -100, to the left, whichever way
            // the enemy faces.
            setVelocityX(-100);
        }
        return b;
    }

    @Override
    protected void onStaminaDepleted() {
        // A friction of 1 and a disabled swarm halt movement and any pull before the base class
        // handles the lost stamina.
        setFriction(1);
        if (suckLoop != null)
            suckLoop.setEnabled(false);
        super.onStaminaDepleted();
    }

    /**
     * Laughs first; from level 5 on, the laugh is replaced at once by a forced hand attack.
     */
    @Override
    public void beginStalk() {
        super.beginStalk();
        setState(laughState, true);
        if (getLevel() >= 5) {
            setState(attackHandState, true);
        }
    }

    @Override
    protected boolean canSlide() {
        return false;
    }

    /**
     * Creates the swipe actor once and adds it to the world; getWorld() must be non-null here, and
     * later calls keep the same actor.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (swipeEffect == null) {
            swipeEffect = new SwipeEffect(this);
            getWorld().addActor(swipeEffect);
        }
    }

    /**
     * Per-frame AI after the base update. Fly state steers and tries attacks. The hover probe runs
     * in fly, hand-attack and laugh states. A suck turns into a hand attack once the target is
     * close. The swipe actor is kept in front of the body.
     */
    @Override
    protected void updateBehavior(float dt) {
        super.updateBehavior(dt);
        if (state == flyState || state == attackHandState || state == laughState) {
            if (state == flyState) {
                if (target != null && target.canReceiveHit()) {
                    moveTowardTarget(target, dt);
                } else {
                    moveForward(getScaleX(), dt);
                }
                // The timer is decremented and tested in one expression, and only while a target
                // exists.
                if (target != null && (chaseTimer2 -= dt) < 0) {
                    chaseTimer2 = 0.1f;
                    tryAttackHand();
                }
            }
            if ((thinkTimer -= dt) < 0) {
                thinkTimer = 0.1f;
                think();
            }
        }
        else if (state == suckState) {
            if (target != null) {
                float dy = target.getY() - getY();
                float dx = target.getX() - getX();
                // Example: a target 20 above and 60 ahead is inside the 30 by 70 box, so the suck
                // becomes a hand attack.
                if (Math.abs(dy) < 30 && Math.abs(dx) < 70) {
                    changeState(attackHandState, false, 1);
                }
            }
        }
        if (swipeEffect != null) {
            // Placed 10 below the origin and half its width beyond the leading edge, so its
            // position follows the width as it grows.
            swipeEffect.setY(getY() - 10);
            if (getScaleX() > 0) {
                swipeEffect.setX(getRight() + swipeEffect.getWidth() / 2);
            } else {
                swipeEffect.setX(getLeft() - swipeEffect.getWidth() / 2);
            }
        }
        // Suck attempts run once per second; a successful one sets the next attempt 4 seconds
        // away.
        if (canSuck && (attackCooldown5 -= dt) < 0) {
            attackCooldown5 = 1;
            if (trySuck()) {
                attackCooldown5 = 4;
            }
        }
    }

    @Override
    protected boolean isFacingAway() {
        // During a hand attack the enemy never counts as facing away.
        if (state == attackHandState) {
            return false;
        }
        return super.isFacingAway();
    }

    @Override
    protected void updateTilt() {
        super.updateTilt();
        // Setting lastHitTimer back to 1 means the 70 percent alert roll repeats only after other
        // code lowers it below 1 again.
        if (state == flyState && lastHitTimer < 1) {
            lastHitTimer = 1;
            if (MathUtils.random(0, 1f) < 0.7f) {
                this.playAlert();
            }
        }
    }

    @Override
    public void onAfterCollide(Array actorsCollided) {
        // Any collision makes the enemy drop its target and turn around.
        super.onAfterCollide(actorsCollided);
        resetTarget();
        setScaleX(-getScaleX());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public int attackWithType(GameActor target, float offsetX, float offsetY, float damage, int hitThings) {
        // Halves positive damage while stamina is above 1, so 20 becomes 10; hitTimer is set
        // afterwards only if the enemy is still alive.
        if (damage > 0 && getStamina() > 1) {
            damage *= 0.5f;
        }
        int count = super.attackWithType(target, offsetX, offsetY, damage, hitThings);
        if (!isDead()) {
            hitTimer = 0.02f;
        }
        return count;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Destroys the swipe actor and clears the field, so a later refresh would build a new one.
        if (swipeEffect != null) {
            swipeEffect.destroy();
            swipeEffect = null;
        }
    }

    @Override
    public int getKind() {
        return 7;
    }
}
