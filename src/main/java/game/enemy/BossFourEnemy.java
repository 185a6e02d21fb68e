/*
 * A Spine-animated boss whose behaviour runs through animation states wired up by enter listeners;
 * the one-shot attack, step, laugh and landing clips force a return to idle when they complete.
 * Each behaviour update places a 50x50 hit sensor just past the head bone. It also tries a step
 * every one to three seconds and a second head attack every 0.2 seconds. Once stamina first drops
 * below half, it also tries a mud attack every second. The sensor is created in onAdded, destroyed
 * in onRemoved and switched on only while canInterrupt holds. A hero touching it starts the head
 * attack, and a touched board slot holding a hero on the boss's facing side is struck directly.
 * Outgoing attack damage is scaled down by damageMultiplier.
 */
package game.enemy;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.BoardSlot;
import app.game4.GameSettings;
import app.game4.SoundManager;
import com.esotericsoftware.spine.Bone;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import effects.BoneStepEffect;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class BossFourEnemy extends RevivableEnemy {
    /**
     * Set by the "move" animation event (0.05) and by stopAfterMove (0.8); it is only written,
     * never read, in this class.
     */
    protected float moveLockTimer;
    /**
     * Event id fired when the Spine clip emits its "mud" event.
     */
    public static final int mudState = IdGenerator.nextId();
    private final AnimState attackHeadState = new AnimState("attack_head");
    private final AnimState attackHead2State = new AnimState("attack_head2");
    private final AnimState moveState = new AnimState("move");
    private final AnimState attackMudState = new AnimState("attack_mud");
    /**
     * Factor applied to every outgoing attack in attackWithType; with 0.33, a 30-point hit becomes
     * 9.9.
     */
    private final float damageMultiplier = 0.33f;
    /**
     * Countdown to the next step attempt; after each attempt it is re-rolled between 1 and 3
     * seconds.
     */
    private float moveTimer = 1.0f;
    /**
     * Countdown between attempts at the second head attack: 0.2 s after a failed try, 1 s after a
     * successful one.
     */
    private float headAttackCooldown;
    /**
     * Countdown between mud attack tries; only decremented while mudAttackEnabled is set.
     */
    private float mudAttackCooldown;
    /**
     * Stamina ratio seen on the previous drain, starting at 1.0, so the mud attack is enabled only
     * on the drain that crosses below one half.
     */
    private float lastHealthRatio = 1.0f;
    private boolean mudAttackEnabled;
    /**
     * Head-mounted sensor that exists only while this enemy is in the world; its hits are routed
     * to onHitSensor.
     */
    private Projectile hitSensor;
    /**
     * Bone that positions the hit sensor each update.
     */
    private Bone headBone;

    public BossFourEnemy(BaseEnemy.SpawnData spawnData) {
        super(spawnData);
        setMaxStamina(200);
        damageScale = 0.3f;
        setMaxStamina(40.0f);
        if (GameSettings.musicEnabled || GameSettings.tutorialShown) {
            setMaxStamina(5.0f);
        }
        // Four bone-step effects are queued in spawnList.
        setBodySize(45.0f, 175.0f, 45.0f);
        spawnList.add(new BoneStepEffect());
        spawnList.add(new BoneStepEffect());
        spawnList.add(new BoneStepEffect());
        spawnList.add(new BoneStepEffect());
        animation = new SpineMeshActor(AssetFiles.resolveFile("anim/jongkie.atlas"), AssetFiles.resolveFile("anim/jongkie.skel"));
        animation.setScale(0.85f);
        addActor(animation);
        animation.setY(-12.0f);
        // head_bone drives the hit sensor position, while head_bone2 is where the dizzy effect
        // attaches.
        headBone = ((SpineMeshActor) animation).findBone("head_bone");
        dizzyAttach = ((SpineMeshActor) animation).findBone("head_bone2");
        // From idle the boss may step or use either of the two attacks chosen in updateBehavior,
        // but while stepping only the second head attack can start.
        idleState.addTransition(moveState);
        idleState.addTransition(attackHead2State);
        idleState.addTransition(attackMudState);
        moveState.addTransition(attackHead2State);
        ((SpineActor) animation).setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                if (name.equals("move")) {
                    float moveSpeed;
                    // Step direction follows facing, so a mirrored boss (negative scaleX) moves at
                    // -400.
                    if (getScaleX() < 0.0f) {
                        moveSpeed = -400.0f;
                    } else {
                        moveSpeed = 400.0f;
                    }
                    // On terrain type 1 the step is cut to a third (400 becomes about 133.3) and
                    // EVENT_DIVE_END is fired.
                    if (terrainType == 1) {
                        moveSpeed /= 3.0f;
                        fireEvent(EVENT_DIVE_END);
                    }
                    moveLockTimer = 0.05f;
                    setMaxSpeed(moveSpeed);
                } else if (name.equals("mud")) {
                    fireEvent(mudState);
                }
            }
        });
        laughState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                animation.setAnimationWithListener("laugh", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        idleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                animation.setAnimation("idle", true, 1.0f);
            }
        });
        moveState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                animation.setAnimationWithListener("step", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        // Leaving the step state, by any route, halts horizontal movement.
        moveState.setExitListener(() -> {
            stopAfterMove();
        });
        dizzyState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                animation.setAnimation("dizzy", true, 1.0f);
            }
        });
        attackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                String anim = "attack";
                // newState carries the attack type from onAttackHit: 0 plays "attack", any other
                // value plays "attack2".
                if (newState != 0) {
                    anim = "attack2";
                }
                animation.setAnimationWithListener(anim, false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        attackHeadState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                playSound("boss4_attack");
                animation.setAnimationWithListener("attack_head", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                animation.setAnimation("attacked", false, 1.0f);
            }
        });
        jumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                animation.setAnimation("jump", false, 1.0f);
            }
        });
        landingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                animation.setAnimationWithListener("landing", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        dyingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                playSound("boss4_die");
                animation.setAnimation("die", false, 1.0f);
            }
        });
        attackHead2State.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                playSound("boss4_attack");
                animation.setAnimationWithListener("attack_head2", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        laughState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                playSound("boss4_laugh");
                animation.setAnimationWithListener("laugh", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
        attackMudState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int newState) {
                playSound("boss4_attack");
                animation.setAnimationWithListener("attack_mud", false, 1.0f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });
    }

    /**
     * Forced change, so it overrides whatever state is current; callers gate it with canInterrupt.
     */
    private void startAttackHead() {
        setState(attackHeadState, true);
    }

    /**
     * Succeeds only if the target is on the side the boss faces, at most 193 units away
     * horizontally, and its bottom lies between 10 below and 210 above the boss's bottom. For
     * example, a target 150 ahead and 50 higher passes the checks and then needs a non-forced
     * switch to succeed.
     */
    private boolean tryAttackHead2() {
        if (target == null) {
            return false;
        }
        float dx = target.getX() - getX();
        if (dx > 0.0f && getScaleX() < 0.0f) {
            return false;
        }
        if (dx < 0.0f && getScaleX() > 0.0f) {
            return false;
        }
        if (Math.abs(dx) > 193.0f) {
            return false;
        }
        float dy = target.getBottom() - getBottom();
        if (dy < -10.0f || dy > 210.0f) {
            return false;
        }
        return setStateNoForce(attackHead2State);
    }

    /**
     * Needs a mud area, a current state that allows the transition, a target and no stun. The
     * target must be on the facing side within 384 units horizontally and between 60 below and 300
     * above. The boss must also have at least 100 units between itself and the mud area edge on
     * its facing side, and the world must report the target reachable.
     */
    private boolean tryAttackMud() {
        if (mudArea == null) {
            return false;
        }
        if (!state.hasTransition(attackMudState)) {
            return false;
        }
        if (target == null) {
            return false;
        }
        if (isStunned()) {
            return false;
        }
        float dx = target.getX() - getX();
        if (Math.abs(dx) > 384.0f) {
            return false;
        }
        if (dx > 0.0f && getScaleX() < 0.0f) {
            return false;
        }
        if (dx < 0.0f && getScaleX() > 0.0f) {
            return false;
        }
        float dy = target.getBottom() - getBottom();
        if (dy < -60.0f || dy > 300.0f) {
            return false;
        }
        // Facing right at x=200 with the mud area's right edge at 350 gives a gap of 150, which
        // passes; facing left, the gap is getX() minus the mud area's left edge.
        float left;
        float right;
        if (getScaleX() < 0.0f) {
            left = getX();
            right = mudArea.getLeft();
        } else {
            left = mudArea.getRight();
            right = getX();
        }
        if (left - right < 100.0f) {
            return false;
        }
        if (!getWorld().canReach(this, target, 20, 512.0f)) {
            return false;
        }
        return setStateNoForce(attackMudState);
    }

    /**
     * True only for a living boss in the idle, step or second-head-attack state; this both gates
     * the head attack and decides whether the hit sensor is active.
     */
    protected boolean canInterrupt() {
        if (isDead()) {
            return false;
        }
        if (state == idleState) {
            return true;
        }
        if (state == moveState) {
            return true;
        }
        if (state == attackHead2State) {
            return true;
        }
        return false;
    }

    /**
     * Run by the step state's exit listener: speed is zeroed and moveLockTimer set to 0.8.
     */
    private void stopAfterMove() {
        moveLockTimer = 0.8f;
        setMaxSpeed(0.0f);
    }

    /**
     * A hero touching the sensor triggers the head attack, provided the hero can take a hit and
     * the boss is interruptible; other actors matter only if they are board slots.
     */
    private void onHitSensor(GameActor actor) {
        if (actor instanceof Hero) {
            Hero player = (Hero) actor;
            if (!player.canReceiveHit()) {
                return;
            }
            if (!canInterrupt()) {
                return;
            }
            startAttackHead();
            return;
        }
        if (!(actor instanceof BoardSlot)) {
            return;
        }
        if (!canReceiveHit()) {
            return;
        }
        BoardSlot slot = (BoardSlot) actor;
        if (!slot.isActive()) {
            return;
        }
        Actor occupant = slot.getItem();
        // The slot's occupant must be strictly on the side the boss faces: to the left when scaleX
        // is negative, to the right when positive; a scaleX of zero always returns.
        if (getScaleX() < 0.0f) {
            if (occupant.getX() >= getX()) {
                return;
            }
        } else if (getScaleX() <= 0.0f || occupant.getX() <= getX()) {
            return;
        }
        if (!(occupant instanceof Hero)) {
            return;
        }
        // The horizontal velocity passed to attack is 900 when the boss faces left and -900 when
        // it faces right, with 700 upward.
        float vx = 900.0f;
        if (getScaleX() > 0.0f) {
            vx = -vx;
        }
        attack(actor, (slot.getRules().getDamage() / damageMultiplier), vx, 700.0f);
        // The hit effect is placed 40 units ahead on the facing side and 90 above the boss
        // position, e.g. x=300 facing left gives (260, y+90).
        int ox = 40;
        if (getScaleX() < 0.0f) {
            ox *= -1;
        }
        int px = (int) getX() + ox;
        int py = (int) getY() + 90;
        fireEvent(EVENT_ATTACK_HIT, new BaseScreen.ScreenData(new int[]{px, py}));
        SoundManager.getInstance().play("hit");
    }

    /**
     * Picks attack type 1 when the target's bottom is more than 99 units above the boss's bottom,
     * so the attack enter listener plays "attack2"; otherwise type 0 plays "attack".
     */
    @Override
    public void onAttackHit(GameActor target, int damage) {
        int attackType = 0;
        if (target.getBottom() - getBottom() > 99.0f) {
            attackType = 1;
        }
        changeState(attackState, true, attackType);
    }

    @Override
    public void onAdded() {
        super.onAdded();
        // The null check keeps repeated additions from creating a second sensor; onRemoved clears
        // it so the next addition builds a new one.
        if (hitSensor == null) {
            hitSensor = new Projectile(this);
            hitSensor.setSize(50.0f, 50.0f);
            hitSensor.setActive(true);
            getWorld().addActor(hitSensor);
            hitSensor.setHitListener(actor -> {
                onHitSensor(actor);
            });
        }
    }

    /**
     * Keeps the sensor glued to the head, then runs the three attack and step timers.
     */
    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);
        if (hitSensor != null) {
            float x = getX() + headBone.getX();
            float angle = headBone.getRotation();
            // The sensor sits 15 units out along the head bone's rotation; at rotation 0 with the
            // bone at x=20 it lands at getX()+35 facing right, or getX()-35 once the x offset and
            // vector are mirrored for a left-facing boss.
            scratchVector.set(15f, 0);
            scratchVector.rotateDeg(angle);
            if (getScaleX() < 0) {
                x = getX() - headBone.getX();
                scratchVector.x = -scratchVector.x;
            }
            hitSensor.setX(x + scratchVector.x);
            hitSensor.setY(getY() + headBone.getY() + scratchVector.y);
        }
        moveTimer -= delta;
        if (moveTimer < 0.0f) {
            // The step request is not forced, so it only happens when the current state allows it;
            // the timer resets either way.
            moveTimer = MathUtils.random(1.0f, 3.0f);
            setStateNoForce(moveState);
        }
        headAttackCooldown -= delta;
        // A failed try retries after 0.2 s; a started attack waits 1 s.
        if (headAttackCooldown < 0.0f) {
            headAttackCooldown = 0.2f;
            if (tryAttackHead2()) {
                headAttackCooldown = 1.0f;
            }
        }
        if (mudAttackEnabled) {
            mudAttackCooldown -= delta;
            if (mudAttackCooldown < 0.0f) {
                mudAttackCooldown = 1.0f;
                // A failed try retries after 1 s; a started mud attack waits 5 s.
                if (tryAttackMud()) {
                    mudAttackCooldown = 5.0f;
                }
            }
        }
    }

    @Override
    public Image getIcon() {
        return ImageFactory.atlasImage(Atlases.guiAtlas, "boss4_head");
    }

    /**
     * The sensor is first deactivated, then re-enabled only while the boss can be interrupted, so
     * touches during other states do nothing.
     */
    @Override
    protected void updateTilt() {
        super.updateTilt();
        if (hitSensor != null) {
            hitSensor.setActive(false);
            if (canInterrupt()) {
                hitSensor.setActive(true);
            }
        }
    }

    @Override
    public void drainStamina(float amount) {
        super.drainStamina(amount);
        // With max stamina 40, draining from 21 to 19 moves the ratio from 0.525 to 0.475 and
        // enables the mud attack; later drains below half leave it as is.
        float healthRatio = getStaminaRatio();
        if (healthRatio < 0.5f) {
            if (lastHealthRatio >= 0.5f) {
                setMudAttackEnabled(true);
            }
        }
        lastHealthRatio = healthRatio;
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        if (hitSensor != null) {
            hitSensor.destroy();
            hitSensor = null;
        }
    }

    /**
     * All outgoing attacks pass through here and lose two thirds of their damage before the base
     * class applies them.
     */
    @Override
    public int attackWithType(GameActor target, float damage, float velocityX, float velocityY, int effectType) {
        damage *= damageMultiplier;
        return super.attackWithType(target, damage, velocityX, velocityY, effectType);
    }

    @Override
    public int getKind() {
        return 0;
    }

    public void setMudAttackEnabled(boolean enabled) {
        mudAttackEnabled = enabled;
    }
}
