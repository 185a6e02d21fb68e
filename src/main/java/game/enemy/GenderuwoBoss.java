/*
 * Runs a boss enemy as a state machine of animation states. The constructor adds the extra states
 * as transitions out of idle, run and landing. It also gives each state enter and exit listeners
 * that start a Spine animation and usually return to idle when it completes. Each tick,
 * updateBehavior counts down timers that try attacks, summons, a weapon catch and a long jump.
 * drainStamina watches the stamina ratio cross 0.7 and 0.5 to unlock new moves. Summoned items fly
 * in as HomingActors and, on arrival, equip a weapon, shield or helmet. Thrown weapons come back
 * through onPickUp. The hand hitbox is created in onAdded and must exist before any hand or dash
 * attack state is entered.
 */
package game.enemy;

import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.GameSettings;
import app.game4.HomingActor;
import app.game4.SoundManager;
import app.collision.GameActor;
import app.events.IdGenerator;
import com.esotericsoftware.spine.Bone;
import app.ids.Weapon;
import app.screen.ImageFactory;
import app.screen.BaseScreen;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import shields.Costume;
import game.level.FruitBullet;
import game.level.LevelScreen;
import game.level.SwingingObject;

import java.util.Iterator;

/**
 * Boss whose moves are unlocked in phases by falling stamina ratio, with all attack choice driven
 * by per-tick timers rather than player input.
 */
public class GenderuwoBoss extends RevivableEnemy {
    /**
     * Reached only from the three catch states, so a completed catch always ends with a laugh
     * before idle.
     */
    private final AnimState laughAfterCatch = new AnimState("laugh_after_catch");
    /**
     * Set to 0 on entering the jump state and to 0.05 on leaving it.
     */
    protected float groundSnapTime;
    /**
     * Set to 2 by a hard landing and to 0.3 by either parry.
     */
    protected float idleDelay;
    protected float knockbackSpeed;
    protected float maxFallSpeed;
    protected float maxRiseSpeed;
    /**
     * Set to 0.06 when a dash starts and to 0.8 when the dash state exits.
     */
    protected float timeScale;
    /**
     * Event id fired from onStaticContact when the boss lands moving down faster than 900.
     */
    public static final int FALL_STATE = IdGenerator.nextId();
    private final AnimState handAttack = new AnimState("attack_hand");
    private final AnimState dashAttack = new AnimState("attack_dash");
    private final AnimState weaponAttack = new AnimState("attack_weapon");
    private final AnimState summonSword = new AnimState("summon_sword");
    /**
     * Separate state that reuses the "summon_sword" animation; its completion listener does
     * nothing, so leaving it depends on some other setState call, such as the catchSword entry
     * made by onPickUp.
     */
    private final AnimState summonSwordBurst = new AnimState("summon_sword");
    private final AnimState catchSword = new AnimState("catch_sword");
    private final AnimState summonShield = new AnimState("summon_shield");
    private final AnimState catchShield = new AnimState("catch_shield");
    private final AnimState summonHelmet = new AnimState("summon_helmet");
    private final AnimState catchHelmet = new AnimState("catch_helmet");
    private final AnimState stompWard = new AnimState("stomp_ward");
    private final AnimState throwWeapon = new AnimState("throw_weapon");
    private final AnimState startLongJump = new AnimState("start_long_jump");
    /**
     * The two parry states are entered only from attack, when a FruitBullet comes at the boss's
     * front.
     */
    private final AnimState parryTop = new AnimState("parry_top");
    private final AnimState parryBot = new AnimState("parry_bot");
    /**
     * Becomes true when the helmet arrives; while true, tryCounterAttack can answer with the stomp
     * ward.
     */
    private boolean headSwapped;
    /**
     * True from a long-jump takeoff until the next static contact; while true, knockback is
     * refused.
     */
    private boolean longJumping;
    /** Where the last long jump took off. */
    private final Vector2 lastPosition = new Vector2();
    /**
     * Re-aims the run direction once per second.
     */
    private float retargetTimer;
    /**
     * Created in onAdded and removed in onRemoved; the hand and dash listeners and the "hand_off"
     * event use it without a null check.
     */
    private Projectile weaponHitbox;
    /**
     * Cooldowns counted down in updateBehavior. Only throwWeaponTimer starts non-zero, so the
     * first hand, dash or weapon attempt happens on the first tick its conditions hold. A
     * throwTimer of 0 disables the catch check.
     */
    private float handAttackTimer, dashAttackTimer, weaponAttackTimer, longJumpTimer, throwTimer, throwWeaponTimer = 3;
    /**
     * Bone whose position and rotation place the hand hitbox each tick.
     */
    private Bone weaponBone;
    /**
     * Set together when stamina crosses 0.5; each is cleared only once its summon state is
     * actually entered, and updateBehavior tries them in the order sword, shield, helmet.
     */
    private boolean swordSummonPending, shieldSummonPending, helmetSummonPending;
    /**
     * True from the start; cleared for good when the sword summon begins, so unarmed hand attacks
     * stop from then on.
     */
    private boolean handAttackReady;
    private boolean dashReady;
    private boolean longJumpReady;
    /**
     * Chance of parrying a FruitBullet: 0 at first, 0.5 after the 0.7 crossing, and 0.75 after the
     * 0.5 crossing.
     */
    private float rollChance;
    /**
     * Stamina ratio as of the previous drainStamina call, so healthCrossed can detect a crossing
     * between two calls.
     */
    private float lastHealthFraction;

    /**
     * Sets stats, loads sounds and the Spine skeleton, wires transitions and state listeners, and
     * sets the phase-one flags.
     */
    public GenderuwoBoss(BaseEnemy.SpawnData context) {
        super(context);

        setBodySize(45, 200, 45);
        setMaxSpeed(100);
        maxSpeed = 500;
        maxFallSpeed = 2000;
        maxRiseSpeed = 1000;
        knockbackSpeed = 400;
        clearSpawnQueue();
        // Sounds are loaded here so the later playFile calls in the state listeners find them
        // ready.
        SoundManager.getInstance().load("g1.ogg");
        SoundManager.getInstance().load("g2.ogg");
        SoundManager.getInstance().load("g_laugh.ogg");
        SoundManager.getInstance().load("g_die.ogg");

        damageScale = 0.5f;
        setMaxStamina(200);
        // Seeded with the full ratio so the very first drain can register a crossing.
        lastHealthFraction = getStaminaRatio();

        animation = new SpineMeshActor(
                AssetFiles.resolveFile("anim/genderuwo.atlas"),
                AssetFiles.resolveFile("anim/genderuwo.skel")
        );
        animation.setScale(0.95f);
        animation.setY(0);
        addActor(animation);

        // These transitions are what the special states are reached from; tryCatchThrownWeapon
        // checks them directly with state.hasTransition. Hand and weapon attacks can also start
        // straight out of a landing.
        idleState.addTransition(handAttack);
        runState.addTransition(handAttack);
        landingState.addTransition(handAttack);

        idleState.addTransition(dashAttack);
        runState.addTransition(dashAttack);

        idleState.addTransition(weaponAttack);
        runState.addTransition(weaponAttack);
        landingState.addTransition(weaponAttack);

        idleState.addTransition(summonSword);
        runState.addTransition(summonSword);

        idleState.addTransition(summonSwordBurst);
        runState.addTransition(summonSwordBurst);

        idleState.addTransition(summonShield);
        runState.addTransition(summonShield);

        idleState.addTransition(summonHelmet);
        runState.addTransition(summonHelmet);

        idleState.addTransition(stompWard);
        runState.addTransition(stompWard);

        idleState.addTransition(throwWeapon);
        runState.addTransition(throwWeapon);

        idleState.addTransition(startLongJump);
        runState.addTransition(startLongJump);

        idleState.addTransition(parryTop);
        runState.addTransition(parryTop);

        idleState.addTransition(parryBot);
        runState.addTransition(parryBot);

        // Bones are looked up by name once; Spine's findBone returns null for a name the skeleton
        // lacks.
        dizzyAttach = animation.getSkeleton().findBone("bone3");

        shieldAttach = animation.getSkeleton().findBone("bone5");
        weaponBone = animation.getSkeleton().findBone("bone7");
        weaponAttach = animation.getSkeleton().findBone("weapon_bone");

        // Spine events placed in the animations time the gameplay effects. Footsteps on ice fire a
        // fell-off event, "hand_off" ends the hand hitbox before the state exits, "weapon_off"
        // releases the weapon hitbox, and "throw_weapon" and "long_jump" launch at the right
        // frame.
        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                if (name.equals("step_left") || name.equals("step_right")) {
                    if (isOnIce()) {
                        fireEvent(EVENT_FELL_OFF);
                    }
                } else if (name.equals("hand_off")) {
                    weaponHitbox.setCollidable(false);
                } else if (name.equals("weapon_off")) {
                    Weapon weapon = getEquippedWeapon();
                    if (weapon != null) {
                        weapon.getHitbox().unlock();
                    }
                } else if (name.equals("throw_weapon")) {
                    spawnThrownWeapon();
                } else if (name.equals("long_jump")) {
                    performLongJump();
                }
            }
        });

        idleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimation("idle", true, 1);
            }
        });

        attackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                // The air or ground variant is chosen from whether the boss is airborne when the
                // state is entered.
                String animName = isAirborne() ? "attack_air" : "attack";
                animation.setAnimationWithListener(animName, false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                setMoveDirection(0);
                // The nested coin flips give half the attacks a grunt, split evenly: 25% play each
                // file.
                if (MathUtils.randomBoolean()) {
                    if (MathUtils.randomBoolean()) {
                        SoundManager.getInstance().playFile("g1.ogg");
                    } else {
                        SoundManager.getInstance().playFile("g2.ogg");
                    }
                }
            }
        });

        attackedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimation("attacked", false, 1);
            }
        });

        landingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                String landAnim = "landing";
                // A hard landing (for example y velocity -1000) plays landing2, drops the target
                // and stalls the boss with a 1-second attack cooldown and a 2-second idle delay; a
                // landing at -500 plays the normal animation.
                if (getLastVelocity().y < -900) {
                    attackCooldown = 1;
                    idleDelay = 2;
                    target = null;
                    setMoveDirection(0);
                    landAnim = "landing2";
                }
                animation.setAnimationWithListener(landAnim, false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
            }
        });

        laughState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("laugh", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                SoundManager.getInstance().playFile("g_laugh.ogg");
            }
        });

        // Same animation and sound as laughState, kept as its own state so the catch states have a
        // target state of their own.
        laughAfterCatch.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("laugh", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                SoundManager.getInstance().playFile("g_laugh.ogg");
            }
        });

        runState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimation("run", true, 1);
            }
        });

        jumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimation("jump", false, 1);
                // groundSnapTime is 0 for the whole jump and 0.05 once the jump state exits.
                groundSnapTime = 0;
            }
        });

        jumpState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                groundSnapTime = 0.05f;
            }
        });

        dyingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimation("dying", false, 1);
                SoundManager.getInstance().playFile("g_die.ogg");
            }
        });

        // The hand hitbox collides only while this state is active. The exit listener turns it
        // off, and the "hand_off" event can turn it off sooner.
        handAttack.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                setMoveDirection(0);
                animation.setAnimationWithListener("attack", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                weaponHitbox.setCollidable(true);
            }
        });
        handAttack.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                weaponHitbox.setCollidable(false);
            }
        });

        // The dash velocity itself is set in tryDashAttack after this listener runs. Here the hand
        // hitbox is switched on and any held weapon's hitbox is locked for the dash.
        dashAttack.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("attack_dash", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                weaponHitbox.setCollidable(true);
                Weapon weapon = getEquippedWeapon();
                if (weapon != null) {
                    weapon.getHitbox().lock();
                }
            }
        });
        // Unlocks the weapon hitbox even if the "weapon_off" event already did, so leaving the
        // state early never leaves it locked.
        dashAttack.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                timeScale = 0.8f;
                Weapon weapon = getEquippedWeapon();
                if (weapon != null) {
                    weapon.getHitbox().unlock();
                }
            }
        });

        // Locks the held weapon's hitbox for the swing; canReceiveHit returns false for the whole
        // state.
        weaponAttack.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("attack_weapon", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                Weapon weapon = getEquippedWeapon();
                if (weapon != null) {
                    weapon.getHitbox().lock();
                }
                setMoveDirection(0);
            }
        });
        weaponAttack.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Weapon weapon = getEquippedWeapon();
                if (weapon != null) {
                    weapon.getHitbox().unlock();
                }
            }
        });

        // The shield is shown only for the length of the ward; exiting hides it and zeroes
        // horizontal velocity.
        wardState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                setShieldVisible(true);
                animation.setAnimationWithListener("ward", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                setMoveDirection(0);
            }
        });

        wardState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                setShieldVisible(false);
                setVelocityX(0);
            }
        });

        // While summoning, the boss is non-collidable and holds a 10-second global cooldown.
        // Completing the animation only launches the axe; the state stays until the axe arrives
        // and switches to catchSword, which restores collisions. The exit listener then drops the
        // cooldown to 0.1.
        summonSword.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("summon_sword", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Image image = ImageFactory.atlasImage(Atlases.levelAtlas, "axe_attachment");
                        spawnSummonedWeapon(image, 1);
                    }
                });
                setCollidable(false);
                setGlobalCooldown(10);
                setMoveDirection(0);
            }
        });
        summonSword.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                setGlobalCooldown(0.1f);
            }
        });

        // Unlike summonSword, this keeps the boss collidable and launches nothing; the 10-second
        // cooldown holds until some other state change exits it.
        summonSwordBurst.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("summon_sword", false, 1, new SpineActor.CompleteListener() {

                    @Override
                    public void onComplete() {
                    }
                });
                setGlobalCooldown(10);
                setMoveDirection(0);
            }
        });
        summonSwordBurst.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                setGlobalCooldown(0.1f);
            }
        });

        // Collisions return here, which ends the non-collidable window opened by summonSword.
        catchSword.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("catch_sword", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(laughAfterCatch, true);
                    }
                });
                setCollidable(true);
            }
        });

        // Same pattern as the sword with a shield image and kind 2. The facing forced here is
        // overwritten right after by updateBehavior, which turns the boss toward the target once
        // the state is entered.
        summonShield.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("summon_shield", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Image image = ImageFactory.atlasImage(Atlases.levelAtlas, "shield_monster_attachment");
                        spawnSummonedWeapon(image, 2);
                    }
                });
                setCollidable(false);
                setGlobalCooldown(10);
                setMoveDirection(0);
                setScaleX(1);
            }
        });
        summonShield.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                setGlobalCooldown(0.1f);
            }
        });

        // Re-enables collisions that summonShield turned off, then chains into laughAfterCatch.
        catchShield.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("catch_shield", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(laughAfterCatch, true);
                    }
                });
                setCollidable(true);
            }
        });

        // Same pattern as the sword with the helmet image and kind 3.
        summonHelmet.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("summon_helmet", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Image image = ImageFactory.atlasImage(Atlases.levelAtlas, "helmet_genderuwo");
                        spawnSummonedWeapon(image, 3);
                    }
                });
                setCollidable(false);
                setGlobalCooldown(10);
                setMoveDirection(0);
                setScaleX(1);
            }
        });
        summonHelmet.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                setGlobalCooldown(0.1f);
            }
        });

        // Re-enables collisions that summonHelmet turned off, then chains into laughAfterCatch.
        catchHelmet.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("catch_helmet", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(laughAfterCatch, true);
                    }
                });
                setCollidable(true);
            }
        });

        // Entered only through tryCounterAttack once the helmet is on; the item's bounce is
        // applied there.
        stompWard.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("stomp_ward", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                setMoveDirection(0);
            }
        });

        // The boss is stopped here; the projectile itself is spawned by the "throw_weapon" event
        // partway through the animation.
        throwWeapon.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("throw_weapon", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                setVelocityX(0);
                setMoveDirection(0);
            }
        });

        // No completion listener: the "long_jump" event calls performLongJump, which forces the
        // jump state. The 1-second global cooldown covers the wind-up.
        startLongJump.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                setVelocityX(0);
                setMoveDirection(0);
                animation.setAnimation("long_jump_start", false, 1);
                setGlobalCooldown(1);
            }
        });

        // Freezes the boss and sets a short idle delay; the bullet is repositioned and redirected
        // in attack.
        parryTop.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("parry_top", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                setMoveDirection(0);
                setVelocityX(0);
                idleDelay = 0.3f;
            }
        });

        parryBot.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int oldState) {
                animation.setAnimationWithListener("parry_bot", false, 1, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(idleState, true);
                    }
                });
                setMoveDirection(0);
                setVelocityX(0);
                idleDelay = 0.3f;
            }
        });

        // Phase one: only unarmed hand attacks are enabled.
        handAttackReady = true;
        dashReady = false;
        longJumpReady = false;
        if (GameSettings.musicEnabled) {
            scheduler.addOneShot(1, () -> {
                doNothing();
            });
        }
    }

    /**
     * All checks run before setStateNoForce, so the state changes only when they pass. The target
     * may be at most 180 above center (there is no limit below), on the side the boss faces, and
     * within 150 horizontally. Example: facing right with dx 120 enters handAttack, while dx -120
     * fails the facing check.
     */
    private boolean canUseHandAttack() {
        float dx = (target.getX() - getX());
        if (target.getCenterY() - getCenterY() > 180) {
            return false;
        }
        if (dx > 0 && getScaleX() < 0) {
            return false;
        }
        if (dx < 0 && getScaleX() > 0) {
            return false;
        }
        if (Math.abs(dx) < 150 && setStateNoForce(handAttack)) {
            return true;
        }
        return false;
    }

    /**
     * Same facing test as the hand attack, with a 150 height limit and 300 reach. On success the
     * boss is launched at 700 in its facing direction (-700 when scaleX is negative) and timeScale
     * drops to 0.06.
     */
    private boolean tryDashAttack() {
        float dx = (target.getX() - getX());
        if (target.getCenterY() - getCenterY() > 150) {
            return false;
        }
        if (dx > 0 && getScaleX() < 0) {
            return false;
        }
        if (dx < 0 && getScaleX() > 0) {
            return false;
        }
        if (Math.abs(dx) < 300 && setStateNoForce(dashAttack)) {
            setMoveDirection(0);
            float dashForce = 700;
            if (getScaleX() < 0) {
                dashForce = -dashForce;
            }
            timeScale = 0.06f;
            setVelocityX(dashForce);
            return true;
        }
        return false;
    }

    /**
     * Only requests the wind-up state; the jump itself waits for the animation event.
     */
    private boolean canLongJump() {
        return setStateNoForce(startLongJump);
    }

    /**
     * Does nothing while falling. Takes the first SwingingObject in the world's actor list, which
     * need not be one this boss threw. It enters summonSwordBurst only if the current state allows
     * it, turns to face the object and schedules attachTo after 0.5 seconds.
     */
    private boolean tryCatchThrownWeapon() {
        if (isFalling()) {
            return false;
        }
        Iterator iterator = getWorld().getActors().iterator();
        SwingingObject throwable = null;
        while (iterator.hasNext()) {
            GameActor actor = (GameActor) iterator.next();
            if (actor instanceof SwingingObject) {
                throwable = (SwingingObject) actor;
                break;
            }
        }
        if (throwable != null && state.hasTransition(summonSwordBurst)) {
            setStateNoForce(summonSwordBurst);
            final GenderuwoBoss self = this;
            final SwingingObject currentThrowable = throwable;
            scheduler.addOneShot(0.5f, () -> self.catchWeaponBy(currentThrowable));
            setVelocityX(0);
            setMoveDirection(0);
            if (throwable.getX() > getX()) {
                setScaleX(1);
            } else {
                setScaleX(-1);
            }
            return true;
        }
        return false;
    }

    /**
     * Needs facing and a vertical gap of at most 64 either way; there is no horizontal range
     * limit, so a level target anywhere in front qualifies.
     */
    private boolean tryThrowWeapon() {
        float dx = (target.getX() - getX());
        float dy = (target.getCenterY() - getCenterY());
        if (dx > 0 && getScaleX() < 0) {
            return false;
        }
        if (dx < 0 && getScaleX() > 0) {
            return false;
        }

        if (Math.abs(dy) > 64) {
            return false;
        }
        if (setStateNoForce(throwWeapon)) {
            return true;
        }
        return false;
    }

    /**
     * Uses a distance window: 60 < |dx| < 200. Example: dx 150 facing right swings, but dx 50 is
     * too close and dx 250 too far.
     */
    private boolean tryWeaponAttack() {
        float dx = (target.getX() - getX());
        if (target.getCenterY() - getCenterY() > 220) {
            return false;
        }
        if (dx > 0 && getScaleX() < 0) {
            return false;
        }
        if (dx < 0 && getScaleX() > 0) {
            return false;
        }
        if (Math.abs(dx) < 200 && Math.abs(dx) > 60 && setStateNoForce(weaponAttack)) {
            return true;
        }
        return false;
    }

    // True when the stamina ratio dropped to or below the threshold since the last update.
    private boolean healthCrossed(float threshold) {
        // Example: 0.75 then 0.65 crosses 0.7, but a later 0.65 then 0.6 does not, so each
        // threshold fires once per descent.
        return (lastHealthFraction > threshold && getStaminaRatio() <= threshold);
    }

    private void catchWeaponBy(SwingingObject item) {
        item.attachTo(this);
    }

    private static void doNothing() {
    }

    /**
     * Runs 3 seconds after stamina is depleted, via the scheduler in onStaminaDepleted.
     */
    private void resetAttackState() {
        triggerFade();
    }

    /**
     * Returns without effect when unarmed. Unequipping first reverts the arm attachment. Setting
     * the owner lets onPickUp recognise the weapon when it comes back. The projectile starts half
     * its width plus 1 beyond the body edge on the facing side, so it does not begin overlapping
     * the boss, and flies at ±500. Setting throwTimer to 5 arms the catch check.
     */
    private void spawnThrownWeapon() {
        Weapon weapon = getEquippedWeapon();
        if (weapon == null) {
            return;
        }
        equipWeapon(null);
        weapon.setOwner(this);
        SwingingObject projectile = new SwingingObject(weapon);
        float speed;
        if (getScaleX() < 0) {
            projectile.setX(getLeft() - projectile.getWidth() / 2 - 1);
            speed = -500;
        } else {
            projectile.setX(getRight() + projectile.getWidth() / 2 + 1);
            speed = 500;
        }
        projectile.setY(getY() + 10);
        getWorld().addActor(projectile);
        projectile.setVelocityX(speed);
        throwTimer = 5;
    }

    /**
     * Always launches upward at 1100. If the boss has moved under 100 since the last takeoff, it
     * jumps forward 200–500 in its facing direction; otherwise it jumps back toward that takeoff
     * point. Example: last takeoff x=300 and now x=600 gives dx 300, so x velocity is between -500
     * and -400. Collisions are turned off for the flight.
     */
    private void performLongJump() {
        setState(jumpState, true);
        setVelocityY(1100);
        float dx = getX() - lastPosition.x;
        if (Math.abs(dx) < 100) {
            if (getScaleX() > 0) {
                setVelocityX(MathUtils.random(200, 500));
            } else {
                setVelocityX(MathUtils.random(-500, -200));
            }
        } else {
            if (dx > 0) {
                setVelocityX(MathUtils.random(-500, -400));
            } else {
                setVelocityX(MathUtils.random(400, 500));
            }
        }
        // Where he took off; the next long jump measures his movement from here.
        lastPosition.set(getX(), getY());
        longJumping = true;
        setCollidable(false);
    }

    /**
     * The image is centred on the actor's origin. The actor starts at the visible camera edge on
     * the side the boss faces, which is half the viewport width times zoom from the camera centre.
     * Example: camera x 1000, zoom 1, viewport 800 gives a start at 1400 with velocity -500 and
     * acceleration 1600. Its homing offset (±50, 40) is mirrored the same way.
     */
    private void spawnSummonedWeapon(Image image, final int kind) {
        final HomingActor weapon = new HomingActor(kind);
        weapon.setTransform(true);
        weapon.addActor(image);
        image.setOrigin(Align.center);
        image.setX(-image.getWidth() / 2);
        image.setY(-image.getHeight() / 2);
        OrthographicCamera cam = getWorld().getCamera();
        // Starts at the screen edge in front of the boss and flies back towards it
        if (getScaleX() > 0) {
            weapon.setTarget(this, 50, 40);
            weapon.setX(cam.position.x + cam.zoom * cam.viewportWidth / 2);
            weapon.setVelocityX(-500);
            weapon.setAcceleration(1600);
        } else {
            weapon.setTarget(this, -50, 40);
            weapon.setX(cam.position.x - cam.zoom * cam.viewportWidth / 2);
            weapon.setVelocityX(500);
            weapon.setAcceleration(-1600);
        }
        weapon.setY(getY());
        getWorld().addActor(weapon);
        weapon.setActorListener(new GameActor.ActorListener() {
            @Override
            public void onEvent(GameActor actor, int type, BaseScreen.ScreenData event) {
                // Arrival decides the reward from the kind passed in: 1 equips a weapon and enters
                // catchSword, 2 gives a shield, 3 swaps the head. Every arrival removes the homing
                // actor.
                if (type == HomingActor.arrivedEvent) {
                    if (weapon.getKind() == 1) {
                        equipWeapon(Weapon.forId(9));
                        setState(catchSword, true);
                    } else if (weapon.getKind() == 2) {
                        setShield(new Costume());
                        setState(catchShield, true);
                    } else if (weapon.getKind() == 3) {
                        setHeadVariant(true);
                        setState(catchHelmet, true);
                    }
                    actor.remove();
                }
            }
        });
    }

    /**
     * The helmet head replaces the head attachment and hides the eye and mouth slots by setting
     * their alpha to 0; the false branch restores both.
     */
    private void setHeadVariant(boolean variant) {
        headSwapped = variant;
        if (headSwapped) {
            animation.getSkeleton().setAttachment("head", "genderuwo/head2");
            animation.getSkeleton().findSlot("eye").getColor().a = 0;
            animation.getSkeleton().findSlot("mouth").getColor().a = 0;
        } else {
            animation.getSkeleton().setAttachment("head", "genderuwo/head1");
            animation.getSkeleton().findSlot("eye").getColor().a = 1;
            animation.getSkeleton().findSlot("mouth").getColor().a = 1;
        }
    }

    public boolean isHeadSwapped() {
        return headSwapped;
    }

    @Override
    public void update(float deltaTime) {
        super.update(deltaTime);
        // Runs after the base update so the body attachment follows whatever facing this frame
        // ended with.
        if (getScaleX() > 0) {
            animation.getSkeleton().setAttachment("body", "genderuwo/body");
        } else {
            animation.getSkeleton().setAttachment("body", "genderuwo/body2");
        }
    }
    
    @Override
    public void equipWeapon(Weapon n) {
    	super.equipWeapon(n);
    	// Swaps the left-arm attachment so the skeleton shows a held weapon only while one is
    	// equipped; null restores the empty arm.
    	if(n != null) {
    		 animation.getSkeleton().setAttachment("arm_left", "genderuwo/arm_left2");
    	} else {
    		 animation.getSkeleton().setAttachment("arm_left", "genderuwo/arm_left1");
    	}
    }

    @Override
    public boolean tryCounterAttack(GameActor item, float x, float y) {
        // Only with the helmet on, and only if the stomp state can be entered. The item is bounced
        // up 400 and sideways 400 in the item's own facing direction, and the world is cast to
        // LevelScreen to spawn an effect at the item. Otherwise the base counter runs.
        if (isHeadSwapped() && setStateNoForce(stompWard)) {
            item.setVelocityY(400);
            if (item.getScaleX() > 0) {
                item.setVelocityX(400);
            } else {
                item.setVelocityX(-400);
            }
            LevelScreen game = (LevelScreen) getWorld();
            game.spawnActorAt(item.getX(), item.getCenterY());
            SoundManager.getInstance().play("hit");
            return false;
        }
        return super.tryCounterAttack(item, x, y);
    }

    @Override
    protected boolean isFacingAway() {
        // Every summon, catch, ward, stomp and parry state counts as facing the player, whatever
        // the base check would say.
        if (state == this.wardState) {
            return false;
        }
        if (state == this.summonSword) {
            return false;
        }
        if (state == this.catchSword) {
            return false;
        }
        if (state == this.summonShield) {
            return false;
        }
        if (state == this.catchShield) {
            return false;
        }
        if (state == this.summonHelmet) {
            return false;
        }
        if (state == this.catchHelmet) {
            return false;
        }
        if (state == this.stompWard) {
            return false;
        }
        if (state == this.summonSwordBurst) {
            return false;
        }
        if (state == this.parryTop) {
            return false;
        }
        if (state == this.parryBot) {
            return false;
        }
        return super.isFacingAway();
    }

    @Override
    protected void onStaminaDepleted() {
        super.onStaminaDepleted();
        final GenderuwoBoss self = this;
        // 2 + 1 seconds after depletion, resetAttackState triggers the fade.
        scheduler.addOneShot(2 + 1, () -> self.resetAttackState());
    }

    @Override
    public void onAdded() {
        super.onAdded();
        // The null check keeps a second add from creating a second hitbox; onRemoved nulls it so a
        // later add makes a fresh one.
        if (this.weaponHitbox == null) {
            this.weaponHitbox = new Projectile(this);
            weaponHitbox.setBodySize(70, 50);
            getWorld().addActor(weaponHitbox);
            weaponHitbox.setPosition(getX(), getY());
        }
    }

    /**
     * Each tick runs in order: re-aim, move the hitbox onto the bone, attack timers, pending
     * summons, thrown-weapon catch, long jump.
     */
    @Override
    protected void updateBehavior(float deltaTime) {
        super.updateBehavior(deltaTime);
        if (target != null) {
            retargetTimer -= deltaTime;
            if (retargetTimer < 0) {
                retargetTimer = 1;
                // Steering is applied only when running or able to start running, so attack and
                // summon states are not pushed into motion.
                if (state == runState || state.hasTransition(runState)) {
                    float dx = target.getX() - getX();
                    if (dx > 0) {
                        setMoveDirection(1);
                    } else {
                        setMoveDirection(-1);
                    }
                }
            }
        }
        // Keep the hand hitbox on the weapon bone
        if (weaponHitbox != null) {
            // Setting the angle of the length-30 vector gives a point 30 units along the bone's
            // world rotation. Bone coordinates are mirrored in x when facing left, so the hitbox
            // tracks the visible hand.
            scratchVector.set(0, 30);
            float weaponDegree = weaponBone.getWorldRotationX();
            scratchVector.setAngleDeg(weaponDegree);
            if (getScaleX() > 0) {
                weaponHitbox.setX(getX() + weaponBone.getWorldX() + scratchVector.x);
            } else {
                weaponHitbox.setX(getX() - weaponBone.getWorldX() - scratchVector.x);
            }
            weaponHitbox.setY(getY() + weaponBone.getWorldY() + scratchVector.y);
        }

        // All attack timers pause while the target cannot be hit.
        if (target != null && target.canReceiveHit()) {
            if (handAttackReady) {
                if (getEquippedWeapon() == null) {
                    // While unarmed, retries every 0.1 seconds and waits 1 second after a hand
                    // attack starts.
                    handAttackTimer -= deltaTime;
                    if (handAttackTimer < 0) {
                        handAttackTimer = 0.1f;
                        if (canUseHandAttack()) {
                            handAttackTimer = 1;
                        }
                    }
                }
            }


            // Enabled at the 0.7 crossing; retries every second and waits 5 seconds after a dash.
            if (dashReady) {
                dashAttackTimer -= deltaTime;
                if (dashAttackTimer < 0) {
                    dashAttackTimer = 1;
                    if (tryDashAttack()) {
                        dashAttackTimer = 5;
                    }
                }
            }

            // While armed, a melee swing is tried every second (2 after success) and a throw every
            // 0.3 seconds (5 after success).
            if (getEquippedWeapon() != null) {
                weaponAttackTimer -= deltaTime;
                if (weaponAttackTimer < 0) {
                    weaponAttackTimer = 1;
                    if (tryWeaponAttack()) {
                        weaponAttackTimer = 2;
                    }
                }

                throwWeaponTimer -= deltaTime;
                if (throwWeaponTimer < 0 && getEquippedWeapon() != null) {
                    throwWeaponTimer = 0.3f;
                    if(tryThrowWeapon()) {
                        throwWeaponTimer = 5;
                    }
                }
            }
        }
        // Each summon faces the target and clears its own flag only on success. A failed attempt
        // is simply retried next tick.
        if (target != null && swordSummonPending) {
            if (setStateNoForce(summonSword)) {
                if (target.getX() > getX()) {
                    setScaleX(1);
                } else {
                    setScaleX(-1);
                }
                swordSummonPending = false;
                handAttackReady = false;
            }
        }

        if (target != null && shieldSummonPending) {
            if (setStateNoForce(summonShield)) {
                if (target.getX() > getX()) {
                    setScaleX(1);
                } else {
                    setScaleX(-1);
                }
                shieldSummonPending = false;
            }
        }

        if (target != null && helmetSummonPending) {
            if (setStateNoForce(summonHelmet)) {
                if (target.getX() > getX()) {
                    setScaleX(1);
                } else {
                    setScaleX(-1);
                }
                helmetSummonPending = false;
            }
        }

        // Counts down only while positive. At 5 seconds after a throw it tries a catch, then
        // retries every second until a catch starts, which sets it to 0 and stops the check.
        if (throwTimer > 0) {
            throwTimer -= deltaTime;
            if (throwTimer < 0) {
                throwTimer = 1;
                if (tryCatchThrownWeapon()) {
                    throwTimer = 0;
                }
            }
        }

        // Only while not falling; retries every 0.2 seconds and waits 10 seconds after a takeoff.
        if (longJumpReady && !isFalling()) {
            longJumpTimer -= deltaTime;
            if (longJumpTimer < 0) {
                longJumpTimer = 0.2f;
                if (canLongJump()) {
                    longJumpTimer = 10;
                }
            }
        }
    }

    @Override
    protected boolean isAttackable() {
        // The ward makes the boss unattackable for its whole animation.
        if (state == wardState) {
            return false;
        }
        return super.isAttackable();
    }

    @Override
    public void onStaticContact(Array removed) {
        super.onStaticContact(removed);
        // Any static contact ends the long-jump knockback immunity.
        longJumping = false;
        if (!isAlive()) {
            setCollidable(true);
        }
        // Uses the same -900 threshold as the landing listener: a hard touchdown fires FALL_STATE
        // and kills horizontal slide.
        if (getLastVelocity().y < -900) {
            fireEvent(FALL_STATE);
            setVelocityX(0);
        }
    }

    @Override
    public boolean canReceiveHit() {
        // The boss cannot be hit while swinging the weapon.
        if (state == weaponAttack) {
            return false;
        }
        return super.canReceiveHit();
    }

    @Override
    public int attackTarget(GameActor target) {
        // Summons deal no damage, so the boss's body cannot hurt the player while the item flies
        // in.
        if (state == summonSword) {
            return 0;
        }
        if (state == summonShield) {
            return 0;
        }
        if (state == summonHelmet) {
            return 0;
        }
        if (state == summonSwordBurst) {
            return 0;
        }
        return super.attackTarget(target);
    }

    @Override
    protected boolean canBeKnockedBack() {
        // Long-jump flight cannot be interrupted by knockback.
        if (longJumping) {
            return false;
        }
        return super.canBeKnockedBack();
    }

    @Override
    public void drainStamina(float adj) {
        // Both thresholds are checked against the ratio from before this drain. A single large
        // drain such as 0.8 to 0.4 applies both in order, leaving rollChance at 0.75.
        super.drainStamina(adj);
        if (healthCrossed(0.7f)) {
            dashReady = true;
            longJumpReady = true;
            rollChance = 0.5f;
        }
        if (healthCrossed(0.5f)) {
            swordSummonPending = true;
            shieldSummonPending = true;
            helmetSummonPending = true;
            rollChance = 0.75f;
        }
        lastHealthFraction = getStaminaRatio();
    }

    @Override
    public void onLanded(Array platforms) {
        super.onLanded(platforms);
    	// Landing while running flips the facing and moves off in the new direction.
    	if(state == runState) {
        	setScaleX(-getScaleX());
        	if(getScaleX() > 0) {
        		setMoveDirection(1);
        	} else {
        		setMoveDirection(-1);
        	}
        }
    }

    @Override
    public void scanForTarget(CharacterActor actor) {
        // Target scanning pauses during summons, so the current target stays fixed until the item
        // arrives.
        if (state == summonSword) {
            return;
        }
        if (state == summonShield) {
            return;
        }
        if (state == summonHelmet) {
            return;
        }
        if (state == summonSwordBurst) {
            return;
        }
        super.scanForTarget(actor);
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        if (this.weaponHitbox != null) {
            // Removes the hand hitbox from the world along with the boss and nulls it so onAdded
            // can recreate it.
            weaponHitbox.remove();
            this.weaponHitbox = null;
        }
    }

    @Override
    public int getKind() {
        return 29;
    }

    @Override
    public int attack(GameActor item, float x, float y, float wh) {
        // Only FruitBullets moving against the boss's facing can be parried, and only if the
        // rollChance roll passes; at 0, before the 0.7 crossing, randomBoolean never passes. A
        // bullet more than 10 above the boss's y gets the top parry, one more than 30 below gets
        // the bottom parry, and anything between takes normal handling.
        if (item instanceof FruitBullet) {
            game.level.Projectile projectile = (game.level.Projectile) item;
            if ((item.getVelocityX() < 0 && this.getScaleX() > 0) 
            		|| (item.getVelocityX() > 0 && this.getScaleX() < 0)) {
                if (MathUtils.randomBoolean(rollChance)) {
                    boolean counterResult = false;
                    if (item.getY() > this.getY() + 10) {
                        counterResult = setStateNoForce(parryTop);
                    } else if (item.getY() < this.getY() - 30) {
                        counterResult = setStateNoForce(parryBot);
                    } else {
    	            	return super.attack(item, x, y, wh);
    	            }
                    // If the parry state could not be entered, the bullet falls through to the
                    // base attack at the end.
                    if (counterResult) {
                    	// Moves the bullet just outside the body on the side it came from, so it
                    	// is not still overlapping when redirected.
                    	if(item.getVelocityX() > 0) {
                    		item.setX(getLeft() - item.getWidth() / 2);
                    	} else {
                    		item.setX(getRight() + item.getWidth() / 2);
                    	}
                    	projectile.setTarget(this);
                    	// Reflect towards the target when facing it, else just send it back
	            		if(isFacingTarget()) {
	            			// Keeps the bullet's speed but aims it at the target. Example: speed
	            			// 600 with the target at (300, 400) relative gives velocity (360,
	            			// 480).
	            			scratchVector.x =  target.getX() - getX();
	            			scratchVector.y = target.getY() - getY();
	            			scratchVector.setLength(item.getVelocity().len());
	            			item.setVelocity(scratchVector);
	            		} else {
	            			item.setVelocityX(-item.getVelocityX());
	            		}
                        // Returns 2 for a parried bullet instead of the base result.
                        return 2;
                    }
                }
            }
        }
        return super.attack(item, x, y, wh);
    }

    @Override
    public Image getIcon() {
        return ImageFactory.atlasImage(Atlases.guiAtlas, "genderuwo_head");
    }

    @Override
    public void onPickUp(GameActor item) {
        super.onPickUp(item);
        if(item instanceof SwingingObject) {
        	SwingingObject swing = (SwingingObject) item;
        	// A thrown weapon whose owner is this boss, as set in spawnThrownWeapon, is
        	// re-equipped, its projectile destroyed and the catch animation played.
        	if (swing.getSource().getOwner() == this) {
                equipWeapon(swing.getSource());
                swing.destroy();
                setState(catchSword, true);
            }
        }
    }
}
