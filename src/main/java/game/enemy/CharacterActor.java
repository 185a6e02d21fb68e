/*
 * Abstract base for a side-scrolling game character: it builds on BaseActor's physics and adds
 * stamina, a table-driven animation state machine, damage handling and carried equipment. Each
 * frame, update advances the head of the MoveController queue and the enabled Behavior effects,
 * applies the horizontal drive, places the weapon, shield and dizzy icon on their Spine bones, and
 * picks run, idle or jump from the motion. It then counts down its timers, runs BaseActor's
 * physics step, and afterwards handles a grabbed CatchArea and any pending body resize. Hits
 * arrive through onContact or attack, are gated by canTakeHit, the ward states and tryParry, and
 * then drain stamina, which leads to the dying state. Delayed work (ending a stun, restoring
 * friction or colour) is queued on the shared TweenManager, which only runs while update is
 * called.
 */
package game.enemy;

import app.screen.BaseScreen.ScreenData;
import app.screen.Animation;
import app.screen.SpriteActor;
import app.screen.TweenManager;

import app.ai.Behavior;
import app.ai.InvincibleEffect;
import app.ai.TimedSpawner;

import app.collision.ActorStage;
import app.collision.BaseActor;
import app.collision.GameActor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import props.Cushion;
import props.IceSurface;
import props.JumpPad;
import game.level.Knife;
import props.MudArea;
import game.level.CatchArea;
import game.level.Projectile;
import game.level.WaterBody;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.game.LavaPool;
import app.game.PoisonGas;
import app.game.RollingStone;
import app.game.SolidBlock;
import app.game.Spikes;

import cosmetics.Glasses;
import cosmetics.Hat;
import cosmetics.Shoes;

import app.ids.Weapon;

import com.esotericsoftware.spine.Bone;
import app.skeleton.SkeletonBone;
import com.esotericsoftware.spine.Slot;

import app.game4.Atlases;
import app.game4.BoardSlot;
import app.game4.Dummy;
import app.game4.HitResult;
import app.game4.LaserBeam;
import app.game4.SoundManager;

import shields.Costume;
import shields.WeakShield;

import app.spine.SpineActor;

import stats.ResourceBar;

import app.events.GameEvent;

import app.events.IdGenerator;

import com.esotericsoftware.spine.attachments.Attachment;

/**
 * Implements Disposable only to release the Spine animation; the weapon, shield and held targets
 * are released through their own setters and releaseTargets.
 */
public abstract class CharacterActor extends BaseActor implements Disposable {
    /**
     * Each constant takes the next id from IdGenerator in declaration order when the class is
     * initialised, so code should compare against these fields and not against fixed numbers.
     */
    public static final int EVENT_EQUIP_WEAPON = IdGenerator.nextId();
    public static final int EVENT_FELL_OFF = IdGenerator.nextId();
    public static final int EVENT_TICK = IdGenerator.nextId();
    public static final int EVENT_ATTACK_HIT = IdGenerator.nextId();
    public static final int EVENT_STUNNED = IdGenerator.nextId();
    public static final int EVENT_GUARD = IdGenerator.nextId();
    public static final int EVENT_DIVE_END = IdGenerator.nextId();
    public static final int EVENT_ATTACK_START = IdGenerator.nextId();
    public static final int EVENT_DIZZY_CHECK = IdGenerator.nextId();
    public static final int EVENT_JUMP = IdGenerator.nextId();
    public static final int EVENT_SPAWN = IdGenerator.nextId();
    public static final int EVENT_BLOCK = IdGenerator.nextId();
    public static final int EVENT_SPLASH = IdGenerator.nextId();
    public static final int EVENT_FOOT_STEP = IdGenerator.nextId();
    public static final int EVENT_MUD_STEP = IdGenerator.nextId();
    public static final int EVENT_SIZE_CHANGED = IdGenerator.nextId();
    public static final int EVENT_DIVE = IdGenerator.nextId();
    public static final int EVENT_SURFACE = IdGenerator.nextId();
    /**
     * Skeleton view whose colour and frozen flag freeze, clearFreeze and tintDark change.
     * setGlasses, setHat, setFootDive, setStuck, freeze and clearFreeze dereference it without a
     * null check, so a subclass must set it before calling any of them.
     */
    protected SpineActor animation;
    protected boolean busy;
    /** Set while a wall stops the character: it ran into one in the frame before as well. */
    private boolean blocked;
    /** Set when a wall stopped the character in this frame's move. */
    private boolean wallHit;
    private boolean inDark;
    /**
     * Pending body size. resolveShapeCollision applies it once there is free room around the
     * character, and drops it as soon as the character is not on the ground.
     */
    protected BodyShape hitShape;
    /**
     * Counts down in update. While above zero it blocks jumpWithSpeed and the slide drive; stun
     * sets it.
     */
    protected float stunTimer;
    private float soundTimer;
    /**
     * While above zero, changeState refuses every change, even a forced one; onAdded starts it at
     * 0.1 s so that a newly added character keeps its state briefly.
     */
    protected float attackCooldown;
    private boolean guarding;
    private Costume shield;
    private Slot shieldSlot;
    private Slot shieldSideSlot;
    private Actor weaponActor;
    protected BoardSlot weapon;
    /**
     * Counts down in update; tryCounterAttack refuses while it is positive, and setInvulnerable
     * parks it at Float.MAX_VALUE.
     */
    protected float hitImmuneTimer;
    /**
     * Set by Cushion contact. climbTimer clears it 0.1 s after the last contact, so it stays set
     * only while the contact is renewed every frame.
     */
    protected GameActor groundTarget;
    /**
     * Horizontal acceleration in units per second squared that update adds to the x velocity;
     * setMoveDirection sets it to ±5000 or 0, and 0 means no drive.
     */
    protected float slideSpeed;
    /**
     * Contact timers: the matching onContact branch refills each one to 0.1 s, so the effect
     * lapses about 0.1 s after the contact stops.
     */
    private float climbTimer;
    private float mudTimer;
    private float iceTimer;
    protected MudArea mudArea;
    /** The water the character is in, or null. */
    protected WaterBody waterBody;
    /** Time the head has been under the water line. */
    private float underwaterTime;
    /** The sand the character sinks in, or null. */
    protected GameActor sandTrap;
    /**
     * Limits the jump-pad recovery to one scheduling per 0.6 s.
     */
    private float hitCooldown;
    private SpriteActor dizzyIcon;
    private boolean inputLocked;
    private boolean onGround;
    /** False for a character that never falls: in the air it keeps its state instead of sliding into the jump. */
    protected boolean canFall = true;
    /**
     * Set and cleared through setGrabbed, which also switches gravity and friction.
     */
    private CatchArea grabbed;
    /**
     * Starts at 1 and, while the character is on the ground and grabbed, drains by fallSpeed per
     * second; at zero the ground flag drops and onLand runs.
     */
    protected float landingTimer;
    protected AnimState state;
    private float freezeTimer;
    private Shoes footDive;
    private Hat hat;
    private Glasses glasses;
    protected GameActor holdTarget;
    /** What holds this character where it is (the quicksand): the hero neither walks nor jumps while any does. */
    protected final Array grabbers = new Array();
    protected Weapon equippedWeapon;
    protected Bone weaponAttach;
    protected Bone dizzyAttach;
    protected SkeletonBone headBone;
    protected Bone shieldAttach;
    /**
     * Top horizontal speed before the scales and the mud factor are applied by clampRunSpeed.
     */
    protected float maxSpeed = 400.0F;
    protected float jumpSpeed = 797.0F;
    /**
     * Zero means flat ground. adjustToLedge sets it, each static contact and setStatic(true) reset
     * it, and it turns the slide drive along the slope and leans a dying body.
     */
    private final Vector2 slopeNormal = new Vector2();
    /**
     * Queue of MoveController; only the head is updated each frame, and it is dropped when its
     * update returns false. jumpWithSpeed refuses while the queue holds anything.
     */
    protected Array scheduledActions = new Array<>();
    /**
     * The transitions between these states are built in the constructor; changeState consults them
     * unless forced.
     */
    protected final AnimState idleState = new AnimState("idle");
    protected final AnimState runState = new AnimState("run");
    protected final AnimState jumpState = new AnimState("jump");
    protected final AnimState landingState = new AnimState("landing");
    protected final AnimState attackState = new AnimState("attack");
    protected final AnimState attackedState = new AnimState("attacked");
    protected final AnimState dyingState = new AnimState("dying");
    protected final AnimState dizzyState = new AnimState("dizzy");
    protected final AnimState wardState = new AnimState("ward");
    protected final AnimState wardAirState = new AnimState("ward_air");
    /**
     * Refilled to maxStamina by setMaxStamina in the constructor.
     */
    protected ResourceBar stamina = new ResourceBar(3);
    /**
     * Delayed and tagged callbacks; it advances once per update, so nothing queued here fires
     * while the character is not updated.
     */
    protected final TweenManager scheduler = new TweenManager();
    protected float damageScale = 1.0F;
    /**
     * 0 is plain ground and 1 is mud (set by MudArea contact). Mud scales run speed by 0.4 and
     * halves jump speed.
     */
    protected int terrainType = 0;
    protected final Vector2 velocity = new Vector2();
    /** Where the character was when it was added to the world. */
    protected final Vector2 spawnPosition = new Vector2();
    protected final Array effects = new Array<>();
    /**
     * When the top edge drops below minus this value, update calls onFallOff.
     */
    protected float killHeight = 64.0F;
    protected Array itemList = new Array<>();
    protected boolean attackEnabled = true;
    /**
     * Shared scratch vector used in turn by the slide drive, weapon, shield and dizzy placement
     * and canParry; its value is not kept between these uses.
     */
    protected final Vector2 scratchVector = new Vector2();
    private final Vector2 scratchVector2 = new Vector2();
    /**
     * Applied by clampRunSpeed only while not falling; attackScale below applies at all times.
     */
    protected float speedScale = 1.0F;
    protected float attackScale = 1.0F;
    protected float effectScale = 1.0F;
    private Rectangle hitRect = new Rectangle();
    /**
     * Seconds left before each attacker may hit again. The null key is a global cooldown that
     * makes isRecentlyHit true for every attacker.
     */
    private Map damageCooldowns = new HashMap<>();
    protected float strikeScale = 1.0F;
    /**
     * One event instance is reused for every fireAttackedEvent call.
     */
    private GameEvent beforeAttackedEvent = new GameEvent("before_attacked");
    /**
     * Seconds since the last dizziness. It starts at 100 so the first becomeDizzy passes its 6 s
     * minimum; forceDizzy sets it back to 100.
     */
    private float dizzyCounter = 100.0F;
    /**
     * Actors held through grabTarget, mapped to their offset from this character; update moves
     * each one to that offset, mirrored by the facing.
     */
    protected Map pushedTargets = new HashMap<>();
    /**
     * Rate at which landingTimer drains while grabbed; at the default 0 the timer never runs out.
     */
    protected float fallSpeed = 0.0F;
    protected float maxStamina;
    /**
     * Share of the x velocity that applyGroundFriction removes per 16 ms of frame time.
     */
    protected float frictionCoeff;
    protected float tilt = 1f;

    public float getStamina() {
        return stamina.getValue();
    }
    /**
     * Goes through changeState with param 0; force skips only the transition table and the
     * same-state check.
     */
    protected boolean setState(AnimState state, boolean force) {
        return changeState(state, force, 0);
    }
    /**
     * Ratio of current to maximum stamina; isDead tests it for exactly zero.
     */
    public float getStaminaRatio() {
        return stamina.getValue() / maxStamina;
    }
    /**
     * The gates run in this order: attack cooldown, death (only dyingState gets past it), the
     * target state's enabled flag, the canChangeState hook, and then, when not forced, the
     * transition table and the same-state check. For example, a dead character asked for idleState
     * with force set still gets false. On success the old state exits before the new one enters
     * with param, so exit code sees the old value of this.state.
     */
    protected boolean changeState(AnimState state, boolean forced, int param) {
        if(attackCooldown > 0) return false;
        if(isDead() && state != dyingState) {
            return false;
        } else if(!state.isEnabled()) {
            return false;
        } else if(!canChangeState(this.state, state)) {
            return false;
        } else {
            if(!forced) {
                if(this.state != null && !this.state.hasTransition(state)) {
                    return false;
                }

                if(this.state == state) {
                    return false;
                }
            }

            onStateChange(this.state, state);
            if(this.state != null) {
                this.state.exit();
            }

            this.state = state;
            state.enter(param);
            // The held item and the lantern go back on over the new state's animation.
            updateHeldAnimations();
            updateTilt();
            return true;
        }
    }
    public Hat getHat() {
        return hat;
    }

    public void setInputLocked(boolean locked) {
        inputLocked = locked;
    }
    public Bone getDizzyAttach() {
        return dizzyAttach;
    }

    /**
     * Scheduled 3 s after becomeDizzy; it only acts when the character is still dizzy, so a hit or
     * other change in between is not overridden.
     */
    private void recoverFromDizzy() {
        if(state == dizzyState) {
            setState(idleState, true);
        }
    }
    /**
     * Puts back the default friction of 0.8 that tryCounterAttack lowered to 0.05, then returns a
     * living character from the attacked state to idle.
     */
    private void endAttackedStun() {
        friction = 0.8F;
        if(state == attackedState && !isDead()) {
            setState(idleState, true);
        }
    }
    /**
     * Example: maxSpeed 400 on the ground with speedScale 1.5, attackScale 1 and mud gives 400 ×
     * 1.5 × 0.4 = 240, so an x of 300 becomes 240 and an x of −300 becomes −240. Only x is
     * clamped; y is left alone.
     */
    protected void clampRunSpeed(Vector2 vector) {
        float speed = maxSpeed;
        if(!isFalling()) {
            speed *= speedScale;
        }

        speed *= attackScale;
        if(terrainType == 1) {
            speed *= 0.4F;
        }

        if(vector.x > 0 && vector.x > speed) {
            vector.x = speed;
        } else if(vector.x < 0 && vector.x < -speed) {
            vector.x = -speed;
        }

    }
    /** Dive gear for the water: the base character has none to put on. */
    public void equipDiveGear() {
    }
    /**
     * Order matters here: queued controllers and effects first, then the drive, the equipment
     * placement and the state choice, then the timers, then BaseActor's physics step, and only
     * after it the grab handling and the resize, which both read the position that step produced.
     */
    @Override
    public void update(float delta) {
        MoveController action;
        // Only the first controller runs; later ones wait until it finishes.
        if(scheduledActions.size > 0) {
            action = (MoveController)scheduledActions.first();
            if(action != null && !action.update(delta)) {
                scheduledActions.removeIndex(0);
            }
        }

        updateListeners(delta);
        // The drive adds slideSpeed × delta to the current x velocity, e.g. 5000 × 0.016 = 80 per
        // frame, then caps it with clampRunSpeed. A stun suspends the drive.
        if(slideSpeed != 0 && stunTimer <= 0) {
            scratchVector.set(getVelocity().x, 0);
            scratchVector.x += slideSpeed * delta;
            clampRunSpeed(scratchVector);
            // On the ground the drive is also held to ±150 by clampKnockback.
            if(isOnGround()) {
                clampKnockback(scratchVector);
            }

            // On a slope the drive vector is turned to run along the surface: the normal is
            // rotated a quarter turn towards the direction of travel, and the drive is rotated by
            // its angle to that tangent. The x part replaces the x velocity and the y part is
            // added to the vertical one.
            if(!getSlopeNormal().isZero()) {
                scratchVector2.set(slopeNormal);
                float angle;
                if(scratchVector.x > 0) {
                    scratchVector2.rotate90(-1);
                    angle = scratchVector2.angleDeg(scratchVector);
                } else {
                    scratchVector2.rotate90(1);
                    angle = scratchVector2.angleDeg(scratchVector);
                }

                scratchVector.rotateDeg(angle);
                setVelocityX(scratchVector.x);
                setVelocityY(getVelocityY() + scratchVector.y);
            } else {
                setVelocityX(scratchVector.x);
            }
        }

        // The weapon slot sits at the attach bone plus the weapon's length times effectScale along
        // the bone's rotation, lowered by 10 × effectScale. When the character faces left the
        // offset is mirrored and the bone x is subtracted from the actor x.
        if(equippedWeapon != null && weapon != null) {
            float angle = weaponAttach.getWorldRotationX();
            scratchVector.set(1, 0);
            scratchVector.setLength(equippedWeapon.getLength() * effectScale);
            scratchVector.rotateDeg(angle);
            float px;
            float py;
            if(getScaleX() > 0) {
                px = getX() + weaponAttach.getWorldX();
                py = getY() + weaponAttach.getWorldY();
            } else {
                px = getX() - weaponAttach.getWorldX();
                py = getY() + weaponAttach.getWorldY();
                scratchVector.x = -scratchVector.x;
            }

            // Without transform, the bone's world coordinates are used as they are, with no actor
            // offset added.
            if(!isTransform()) {
                px = weaponAttach.getWorldX();
                py = weaponAttach.getWorldY();
                if(getScaleX() > 0) {
                    px = weaponAttach.getWorldX();
                } else {
                    px = weaponAttach.getWorldX();
                    scratchVector.x = -scratchVector.x;
                }
            }

            weapon.setPosition(px + scratchVector.x, py + scratchVector.y - effectScale * 10);
            weapon.setRotation(angle);
            if(weaponActor != null) {
                weaponActor.setPosition(weapon.getX(), weapon.getY());
            }

            equippedWeapon.update(delta);
        }

        // The shield actor sits 10 units along the shield bone. With transform it takes the bone's
        // coordinates and rotation directly; otherwise its position is made relative to the actor,
        // its rotation has the actor's rotation taken off, and it is turned 180° when facing left.
        if(shield != null) {
            float angle = shieldAttach.getWorldRotationX();
            scratchVector.set(10, 0);
            scratchVector.rotateDeg(angle);
            float px = shieldAttach.getWorldX() + scratchVector.x;
            float py = shieldAttach.getWorldY() + scratchVector.y;
            if(isTransform()) {
                shield.getActor().setPosition(px, py);
                shield.getActor().setRotation(angle);
            } else {
                shield.getActor().setRotation(angle - getRotation());
                if(getScaleX() < 0) {
                    shield.getActor().setRotation(angle - getRotation() + 180);
                }

                px = shieldAttach.getWorldX() - getX() + scratchVector.x;
                py = shieldAttach.getWorldY() - getY() + scratchVector.y;
                shield.getActor().setPosition(px, py);
            }
        }

        // The state is picked from motion unless the character is in the attacked state. The
        // changes are not forced, so the transition table decides: attackState lists only
        // wardState, so an attack animation is not cut short by running or idling.
        if(state != attackedState) {
            if(isFalling()) {
                if(canSlide()) {
                    applyGroundFriction(delta);
                    // Falling always leads towards jumpState; only a character whose canSlide
                    // holds also loses speed to friction in the air and tries that change.
                    setStateNoForce(jumpState);
                }
            } else if(Math.abs(getVelocityX()) > 1) {
                setStateNoForce(runState);
            } else {
                setStateNoForce(idleState);
            }
        }

        // The dizzy stars float 70 units along the dizzy bone; without transform, the actor's
        // rotation and position are taken off so the icon is placed relative to the actor.
        if(state == dizzyState && dizzyAttach != null && dizzyIcon != null) {
            float rot = dizzyAttach.getWorldRotationX();
            if(!isTransform()) {
                rot -= getRotation();
            }

            scratchVector.set(1, 0);
            scratchVector.setLength(70);
            scratchVector.rotateDeg(rot);
            if(isTransform()) {
                dizzyIcon.setPosition(dizzyAttach.getWorldX() + scratchVector.x, dizzyAttach.getWorldY() + scratchVector.y);
            } else {
                dizzyIcon.setPosition(dizzyAttach.getWorldX() - getX() + scratchVector.x, dizzyAttach.getWorldY() - getY() + scratchVector.y);
            }
        }

        // The facing follows the velocity once it passes ±1; a turn resets the weapon trail. The
        // single-statement if covers the whole if/else chain below it.
        if(isFacingAllowed())
        if(getVelocityX() > 1) {
            if(getScaleX() < 0) {
                triggerWeaponAction();
            }

            setScaleX(1);

        } else if(getVelocityX() < -1) {
            if(getScaleX() > 0) {
                triggerWeaponAction();
            }

            setScaleX(-1);
        }

        if(attackCooldown > 0) {
            attackCooldown -= delta;
        }

        // values above 1000 act as an indefinite stun
        if(stunTimer > 0) {
            if(!(stunTimer > 1000))
                stunTimer -= delta;
        }

        // Each attacker cooldown is reduced by delta. When one reaches zero it is removed and the
        // loop stops there, so at most one entry expires per frame and the entries after it skip
        // this frame's countdown.
        Iterator iterator = damageCooldowns.entrySet().iterator();

        Map.Entry entry;
        while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            float time = ((Float)entry.getValue()).floatValue() - delta;
            entry.setValue(time);
            if(time <= 0.0F) {
                damageCooldowns.remove(entry.getKey());
                break;
            }
        }

        // A character whose top has fallen below −killHeight is drained through onFallOff; the
        // isDead check keeps this to once.
        if(getTop() < -killHeight && !isDead()) {
            onFallOff();
        }

        if(climbTimer > 0.0F) {
            climbTimer -= delta;
            if(climbTimer < 0.0F) {
                groundTarget = null;
            }
        }

        if(this.iceTimer > 0.0F) {
            this.iceTimer -= delta;

        }

        // In the water, the time the head stays under the water line counts towards drowning: 2 s
        // after the breath runs out the character has drowned.
        if(waterBody != null) {
            underwaterTime = getTop() < waterBody.getTop() ? underwaterTime + delta : 0.0F;
            if(underwaterTime > BREATH_TIME + 2.0F && !isDead()) {
                die();
            }
        }

        // Mud holds for 0.1 s after the last MudArea contact; then the terrain goes back to plain
        // ground, the hook runs and returnToRun asks for idle.
        if(this.mudTimer > 0.0F) {
            this.mudTimer -= delta;
            if(mudTimer <= 0.0F) {
                mudArea = null;
                terrainType = 0;
                onTerrainChanged();
                returnToRun();
            }
        }

        dizzyCounter += delta;
        scheduler.update(delta);
        // Held targets follow the character. Example: offset (30, 10) with the character at x 100
        // facing left puts the target at x 70.
        iterator = pushedTargets.entrySet().iterator();

        GameActor target;
        while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            target = (GameActor)entry.getKey();
            float px = ((Vector2)entry.getValue()).x;
            float py = ((Vector2)entry.getValue()).y;
            if(getScaleX() < 0) {
                px = -px;
            }

            target.setPosition(getX() + px, getY() + py);
        }

        // A running freeze ends with clearFreeze and a sound. freeze(0) ends at once through
        // clearFreeze and never reaches this branch.
        if(this.freezeTimer > 0.0F) {
            this.freezeTimer -= delta;
            if(freezeTimer < 0.0F) {
                clearFreeze();
                SoundManager.getInstance().play("char_unfreeze");
            }
        }

        if(this.hitImmuneTimer > 0.0F) {
            this.hitImmuneTimer -= delta;

        }

        super.update(delta);
        // While grabbed on the ground, an upward velocity within 5 units of the grab top is
        // stopped and the landing timer refilled, and the character is kept from rising above that
        // top.
        if(isOnGround() && getGrabbed() != null) {
            float offset = getGrabbed().getTop() - getY();
            if(getVelocityY() > 0.0F) {
                if(offset < 5.0F) {
                    resetLandingTimer();
                    setVelocityY(0.0F);
                }
            }

            if(getY() > getGrabbed().getTop()) {
                setY(getGrabbed().getTop());
                setVelocityY(0.0F);
            }

            landingTimer -= fallSpeed * delta;
            if(landingTimer < 0.0F) {
                landingTimer = 0.0F;
                onGround = false;
                onLand();
            }

            // A splash event fires at random intervals of 0.2 to 0.4 s while grabbed on the
            // ground.
            soundTimer -= delta;
            if(soundTimer < 0) {
                soundTimer = MathUtils.random(0.2F, 0.4F);
                postEvent(CharacterActor.EVENT_SPLASH);
            }
        }

        // Needs a world because the free-area checks query it.
        if(hitShape != null && getWorld() != null) {
            resolveShapeCollision();
        }

        if(this.hitCooldown > 0.0F) {
            this.hitCooldown -= delta;

        }

    }

    /**
     * Caps x at ±150 and leaves smaller speeds as they are.
     */
    protected void clampKnockback(Vector2 velocity) {
        if(velocity.x > 0) {
            if(velocity.x > 150.0F) {
                velocity.x = 150.0F;
            }
        } else if(velocity.x < 0) {
            if(velocity.x < -150.0F) {
                velocity.x = -150.0F;
            }
        }

    }
    /**
     * The old weapon loses its owner and its BoardSlot is destroyed before the new one is linked.
     * The skeleton's weapon_slot is hidden with alpha 0 for null and shown with the new attachment
     * otherwise; without an attach bone neither the slot nor the event is touched. The weapon slot
     * itself is not created here: onAdded posts the equip event when one is missing.
     */
    public void equipWeapon(Weapon weapon) {
        setWeaponActor(null);
        if(equippedWeapon != null) {
            equippedWeapon.setOwner(null);
            if(this.weapon != null) {
                this.weapon.destroy();
                this.weapon = null;
            }
        }

        equippedWeapon = weapon;
        if(weapon != null) {
            weapon.setOwner(this);
        }

        if(weaponAttach != null) {
            Slot weaponSlot = weaponAttach.getSkeleton().findSlot("weapon_slot");
            if(weaponSlot != null) {
                if(weapon == null) {
                    weaponSlot.getColor().a = 0.0F;
                } else {
                    weaponSlot.getColor().a = 1.0F;
                    Attachment skin = weapon.getAttachment();
                    if(skin != null) {
                        weaponSlot.setAttachment(skin);
                    }
                }
            }

            fireEvent(EVENT_EQUIP_WEAPON);
        }
    }
    public Vector2 getVelocity() {
        return velocity;
    }
    protected void onEquip() {
    }
    /**
     * The previous actor is removed from its parent first; the new one is drawn just above the
     * character.
     */
    public void setWeaponActor(Actor weaponActor) {
        if(this.weaponActor != null) {
            this.weaponActor.remove();
        }

        this.weaponActor = weaponActor;
        if(weaponActor != null) {
            weaponActor.setZIndex(getZIndex() + 1);
        }

    }
    public Vector2 getSlopeNormal() {
        return slopeNormal;
    }
    protected void fireAttackedEvent() {
        fire(beforeAttackedEvent);
    }
    /**
     * true shows the side view of the shield and hides the front; false does the reverse, which is
     * what setShield ends with.
     */
    protected void setShieldVisible(boolean state) {
        if(state) {
            shieldSlot.getColor().a = 0.0F;
            shieldSideSlot.getColor().a = 1.0F;
        } else {
            shieldSlot.getColor().a = 1.0F;
            shieldSideSlot.getColor().a = 0.0F;
        }

    }
    public Costume getShield() {
        return shield;
    }
    protected void onStateChange(AnimState fromState, AnimState toState) {
    }

    public void onReset() {
    }
    public Shoes getFootDive() {
        return footDive;
    }
    /**
     * When an effect fires event code 32000 it is removed, but from a zero-delay scheduler
     * callback, so the effects list is not changed from inside the effect's own callback.
     */
    protected void onEffectEvent(final Behavior behavior, int eventCode) {
        if(eventCode == 32000) {
            scheduler.addOneShot(0.0F, new Runnable() {
                public void run() {
                    CharacterActor.this.removeEffectOf(behavior);
                }
            });
        }

    }

    /**
     * Refused while the attacker cannot hit now, during hit immunity, while an enabled
     * InvincibleEffect is active, or with the spike hat on. Otherwise the character is sent along
     * knockbackX with friction lowered to 0.05, takes the hit through attack, and 0.5 s later
     * friction and idle come back through endAttackedStun.
     */
    public boolean tryCounterAttack(final GameActor other, float damage, float knockbackX) {
        if(!canTakeHit(other)) {
            return false;
        } else if(this.hitImmuneTimer > 0.0F) {
            return false;
        } else {
            Behavior invincible = findEffect(InvincibleEffect.class);
            if(invincible != null && invincible.isEnabled()) {
                return false;
            } else {
                Hat hat = getHat();
                if(hat != null && hat.getId() == Hat.spikeHatId) {
                    return false;
                } else {
                    setVelocity(knockbackX, 0.0F);
                    friction = 0.05F;
                    attack(other, damage, knockbackX, 0.0F);
                    scheduler.addOneShot(0.5F, new Runnable() {
                        public void run() {
                            CharacterActor.this.endAttackedStun();
                        }
                    });
                    return true;
                }
            }
        }
    }
    public CatchArea getGrabbed() {
        return grabbed;
    }
    public void onTargetLost(GameActor gameActor) {
    }
    /**
     * Only an airborne, living character with unlocked input loses stamina here; if that kills it,
     * it goes straight to dying.
     */
    public void drainStaminaOverTime(float drainAmount) {
        if(isInputLocked()) {
            return;
        } else if(isOnGround()) {
            return;
        } else if(isDead()) {
            return;
        } else {
            drainStamina(drainAmount);
            if(isDead()) {
                setState(dyingState, true);
                return;
            }

        }
    }
    protected void onEffectRemoved(Class effectClass) {
    }
    /**
     * A vertical push above 500 puts the character into the air ward and keeps both parts of the
     * push. Otherwise the horizontal push is scaled by scaleDamage and the vertical part dropped.
     * Example: pushX 400 from a source on the left becomes 360 to the right, with the character
     * turned to face the source.
     */
    protected void knockbackFrom(GameActor source, float pushX, float pushY) {
        if(pushY > 500) {
            setState(wardAirState, true);
        } else {
            pushX = scaleDamage(source, pushX);
            pushY = 0;
        }


        if(source.getX() < getX()) {
            setScaleX(-1);
            if(pushX < 0) {
                pushX = -pushX;
            }
        } else {
            setScaleX(1);
            if(pushX > 0) {
                pushX = -pushX;
            }
        }

        setVelocityX(pushX);
        setVelocityY(pushY);
        // On the ground, friction is lowered to 0.05 for 0.5 s so the push carries; in the air the
        // vertical part is halved instead.
        if(!isFalling()) {
            friction = 0.05F;
            scheduler.addOneShot(0.5F, new Runnable() {
                public void run() {
                    CharacterActor.this.resetAfterKnockout();
                }
            });
        } else {
            setVelocityY(getVelocityY() * 0.5F);
        }
    }

    public Weapon getEquippedWeapon() {
        return equippedWeapon;
    }
    protected void onHurt() {
    }

    /**
     * A full timer of 1; with fallSpeed f the grab lasts 1/f seconds while the character stays on
     * the ground.
     */
    protected void resetLandingTimer() {
        landingTimer = 1.0f;
    }

    /**
     * Exactly zero: drainStamina clamps to 0, while tryParry keeps a parried character at 0.01 so
     * it stays alive.
     */
    public boolean isDead() {
        return getStaminaRatio() == 0.0f;
    }
    public void resetToIdle() {
        setState(idleState, true);
    }
    /**
     * Matches the exact class only; a subclass of cls does not count.
     */
    public boolean hasEffect(Class cls) {
        for(int i = 0; i < effects.size; ++i) {
            if(effects.get(i).getClass() == cls) {
                return true;
            }
        }

        return false;
    }
    public void onRespawn() {
    }
    protected boolean hasScheduledActions() {
        return scheduledActions.size > 0;
    }
    /**
     * The character stops colliding at once, and 0.5 s later enterDying puts it into the dying
     * state if it is standing.
     */
    protected void onStaminaDepleted() {
        setCollidable(false);
        scheduler.addOneShot(0.5f, new Runnable() {
            public void run() {
                CharacterActor.this.enterDying();
            }
        });
    }
    public boolean canUseSkill(int skillIndex) {
        return false;
    }
    /**
     * Draining the full maximum always empties the bar, so the usual depletion path follows.
     */
    protected void onFallOff() {
        if(!isDead()) {
            drainStamina(maxStamina);
        }

    }
    public void refillStamina() {
        stamina.setValue(maxStamina);
    }
    protected void triggerWeaponAction() {
        if(equippedWeapon != null && equippedWeapon.getTrail() != null) {
            equippedWeapon.getTrail().reset();
        }

    }
    /**
     * Duplicates are detected by identity and ignored; the listener sends the effect's events to
     * onEffectEvent with the effect itself.
     */
    public void addEffect(final Behavior effect) {
        if(!effects.contains(effect, true)) {
            effects.add(effect);
            effect.attach(this);
            effect.setListener(new Behavior.Listener() {
                @Override
                public void onFire(int eventCode) {
                    CharacterActor.this.onEffectEvent(effect, eventCode);
                }
            });
        }
    }
    /**
     * Capped at maxStamina; a negative amount is added as it is.
     */
    public void restoreStamina(float amount) {
        stamina.add(amount);
        if(stamina.getValue() > maxStamina) {
            stamina.setValue(maxStamina);
        }

    }
    protected void clearFreeze() {
        freezeTimer = 0.0F;
        animation.setFrozen(false);
        animation.setColor(Color.WHITE);
    }

    private void removeEffectOf(Behavior behavior) {
        this.removeEffect(behavior.getClass());
    }

    /**
     * Records the spawn point. If a weapon is set but has no slot yet, an equip event is posted; a
     * slot not yet in a world is added to this character's world, so getWorld must not be null
     * here.
     */
    @Override
    public void onAdded() {
        super.onAdded();
        attackCooldown = 0.1F;
        spawnPosition.set(getX(), getY());
        if(equippedWeapon != null && weapon == null) {
            postEvent(CharacterActor.EVENT_EQUIP_WEAPON);
        }
        if(weapon != null && weapon.getWorld() == null) {
            getWorld().addActor(weapon);
        }

    }
    /**
     * The action is told its target when queued, though it only runs once it reaches the head.
     */
    public void addScheduledAction(MoveController action) {
        scheduledActions.add(action);
        action.setTarget(this);
    }
    /**
     * The hit passes as a LavaPool, which canTakeHit always admits and no ward blocks. Its 9999
     * damage empties any stamina up to that amount, and the dark tint lasts 10 s.
     */
    public void takeHeavyHit(LavaPool pool) {
        if(isDead()) {
            return;
        }

        setMoveDirection(0.0F);
        setVelocity(0.0F, 400.0F);
        slideSpeed = 0.0F;
        attack(pool, 9999.0F, 0.0F, 400.0F);
        tintDark(10.0F);
    }
    /**
     * Called on landing in the attacked state: a living character lands, an emptied one dies.
     * stun(0) clears the stun and the move direction.
     */
    protected void recoverFromHit() {
        setVelocityX(0.0F);
        stun(0.0F);
        if(getStaminaRatio() > 0) {
            setState(landingState, true);
        } else {
            setState(dyingState, true);
        }
    }
    protected void addDefaultEffect() {
        setOnGround(false);
        addEffect(new TimedSpawner());
    }
    /**
     * Parry rules: the attacker counts as in front when within 20 units horizontally or on the
     * facing side, or when it moves towards the character's front; a BoardSlot is judged by its
     * holder's position. On success the ward state is entered, all hits are blocked for 1.25 s
     * through the global cooldown, and the shield takes the damage.
     */
    public boolean tryParry(GameActor attacker, float damage, float pushX, float pushY) {
        if(!canParry(attacker)) {
            return false;
        }

        float dx = attacker.getX() - getX();
        boolean facing = Math.abs(dx) < 20.0F;
        if(attacker instanceof BoardSlot) {
            attacker = ((BoardSlot)attacker).getItem();
            dx = attacker.getX() - getX();
        }

        if(!facing && (dx > 0.0F && getScaleX() > 0.0F || dx < 0.0F && getScaleX() < 0.0F)) {
            facing = true;
        }

        // A moving attacker also counts as blocked when it travels towards the character's front,
        // even from behind.
        boolean blocked = facing || (attacker.getVelocityX() < 0.0F && getScaleX() > 0.0F || attacker.getVelocityX() > 0.0F && getScaleX() < 0.0F);
        boolean canBlock;
        // moving objects are blocked only when they travel towards the shield side
        if(attacker instanceof Projectile || attacker instanceof RollingStone) {
            canBlock = attacker.getLastVelocity().x < 0.0F && getScaleX() > 0.0F || attacker.getLastVelocity().x > 0.0F && getScaleX() < 0.0F;
        } else {
            canBlock = blocked;
        }

        if(canBlock) {
            boolean entered;
            if(isFalling()) {
                entered = setStateNoForce(wardAirState);
            } else {
                // An attacker more than 30 units above passes param 1 to the ward state.
                int param = attacker.getY() - getY() > 30.0F ? 1 : 0;
                entered = changeState(wardState, false, param);
            }

            // The parry still goes on when the character was already warding, even though the
            // state change itself was refused.
            if(state != wardState && state != wardAirState && !entered) {
                return false;
            }

            setGlobalCooldown(1.25F);
            // Example: absorption 0.75 and damage 2 let 0.5 through to stamina.
            float passedDamage = (1.0F - shield.getAbsorption()) * damage;
            // A laser beam against a WeakShield wears it five times as fast.
            float factor = attacker instanceof LaserBeam && shield instanceof WeakShield ? 5.0F : 1.0F;
            if(!shield.absorb(damage * factor)) {
                shield.shatter();
                postEvent(EVENT_STUNNED);
                setShield(null);
            } else {
                shield.onBlock();
            }
            // The shield wore (or broke): the HUD shows its wear.
            postEvent(EVENT_BLOCK);

            // If the passed damage would leave 0.1 or less, the parry fails and returns false
            // after the shield has already worn, and attackWithType then goes on to apply the hit
            // as landed.
            if(stamina.getValue() - passedDamage <= 0.1F) {
                return false;
            }

            stamina.add(-passedDamage);
            if(stamina.getValue() <= 0.0F) {
                stamina.setValue(0.01F);
                return false;
            }

            onHurt();
            knockbackFrom(attacker, pushX, pushY);
            return true;
        }

        return false;
    }
    protected void onTerrainChanged() {
    }
    /**
     * With a null attacker only the global cooldown counts from the cooldown map.
     */
    public boolean canReceiveHit() {
        return canTakeHit(null);
    }
    protected void onGlassesChanged() {
        updateCostumeEffects();
    }

    @Override
    public void onCeilingHit() {
        super.onCeilingHit();
        fireCollisionEvent(HitResult.hitCeil);
    }
    /**
     * Lava is admitted before every other check, even for inactive or emptied characters; after
     * that come activity, the attacker's cooldown, empty stamina and the attacked state.
     */
    public boolean canTakeHit(GameActor attacker) {
        if(attacker instanceof LavaPool) {
            return true;
        }
        else if(!isActive()) {
            return false;
        }
        else if(isRecentlyHit(attacker)) {
            return false;
        }
        else if(stamina.getValue() <= 0.0f) {
            return false;
        }
        else {
            return state != attackedState;
        }
    }
    /**
     * Leaving the dizzy state removes the stars. A dying body leans by the angle between the slope
     * normal and straight up, folded into −180..180, mirrored when facing left without transform,
     * and scaled by tilt. Example: normal (0, 1) gives 0, so the body stays upright.
     */
    protected void updateTilt() {
        if(state != dizzyState && dizzyIcon != null) {
            dizzyIcon.remove();
            dizzyIcon = null;
        }

        if(state == dyingState) {
            Vector2 normal = getSlopeNormal();
            float angle = normal.angleDeg(Vector2.Y);
            if(angle > 180) {
                angle -= 360;
            }

            if(!isTransform() && getScaleX() < 0) {
                angle = -angle;
            }

            setRotation(angle * tilt);
        }

    }
    /** Share of the slope angle a dying body leans by; 0 keeps it upright. */
    public void setTilt(float tilt) {
        this.tilt = tilt;
    }
    /**
     * Landing cancels the pending 2 s end of the attacked state, then either recovers from the hit
     * or lands; speeds under 100 are zeroed so the character does not creep on.
     */
    @Override
    public void onLanded(Array array) {
        super.onLanded(array);
        fireCollisionEvent(HitResult.hitGround);
        // tag of the scheduled end of the attacked state
        scheduler.requestCancel(12553);
        if(state == attackedState) {
            recoverFromHit();
        } else {
            if(Math.abs(getVelocityX()) < 100) {
                setVelocityX(0);
            }

            setStateNoForce(landingState);
        }

        // On plain ground with no cushion, landing on ice or landing faster than 650 downward
        // posts EVENT_FELL_OFF.
        if(getGroundTarget() == null && terrainType == 0) {
            if(isOnIce()) {
                postEvent(CharacterActor.EVENT_FELL_OFF);
            }
            else if(getLastVelocity().y < -650) {
                postEvent(CharacterActor.EVENT_FELL_OFF);
            }
        }

        // In mud, any landing faster than 60 downward posts EVENT_DIVE_END.
        if(terrainType == 1 && getLastVelocity().y < -60) {
            postEvent(CharacterActor.EVENT_DIVE_END);
        }

        postEvent(CharacterActor.EVENT_TICK);
    }
    /**
     * The target stops colliding, moving and falling so that update can carry it at the given
     * offset. Returns false for null or a target already held.
     */
    public boolean grabTarget(GameActor target, float distance, float heightOffset) {
        if(target != null) {
            if(!pushedTargets.containsKey(target)) {
                target.setCollidable(false);
                target.setMovable(false);
                target.setGravityScale(0.0F);
                pushedTargets.put(target, new Vector2(distance, heightOffset));
                return true;
            }
        }

        return false;
    }
    public boolean isHurt() {
        return state == attackedState;
    }
    public float getHeadY() {
        return getTop() - 20;
    }
    public void triggerDizzyEvent() {
        postEvent(CharacterActor.EVENT_DIZZY_CHECK);
    }
    public boolean isDizzy() {
        return state == dizzyState;
    }
    /**
     * Each static contact first resets the slope. Only a contact with a single block is examined
     * further.
     */
    @Override
    public void onStaticContact(Array array) {
        super.onStaticContact(array);
        fireCollisionEvent(HitResult.hitStatic);
        slopeNormal.set(0, 0);
        if(array.size == 1) {
            GameActor block = (GameActor)array.first();
            // For a block of shape type 1, the probes 3 units either side of centre, 1 unit below
            // the feet, decide whether the slope normal is measured.
            if(block.getShapeType() == 1 && (block.containsPoint(getX() - 3, getBottom() - 1) || block.containsPoint(getX() + 3, getBottom() - 1))) {
                adjustToLedge(block);
            }

            // For a block of shape type 0 whose top lies between the feet (plus 0.2) and the head
            // while the character is not rising, a character entirely to its right is pushed right
            // at 200 or more, and one entirely to its left is pushed left, each with a 0.1 s stun
            // and a try at the jump state.
            if(block.getShapeType() == 0) {
                float topY = getHeight() + getBottom();
                float halfW = getHalfWidth();
                if(block.getTop() > getBottom() + 0.2f && block.getTop() < topY && getVelocityY() <= 0) {
                    float leftX = getX() - halfW;
                    if(leftX - 0 >= block.getRight()) {
                        stun(0.1F);
                        if(getVelocityX() < 200) {
                            setVelocityX(200.0F);
                        }

                        setState(jumpState, false);
                    } else {
                        float rightX = getX() + halfW;
                        if(rightX + 0 <= block.getLeft()) {
                            stun(0.1F);
                            if(getVelocityX() > -200) {
                                setVelocityX(-200);
                            }

                            setState(jumpState, false);
                        }
                    }
                }
            }
        }

    }
    /**
     * The old slot is destroyed only when clearing; replacing it with another slot leaves the old
     * one alone. The new slot is linked back to this character.
     */
    public void setWeapon(BoardSlot slot) {
        if(slot == null && weapon != null) {
            weapon.destroy();
        }

        weapon = slot;
        if(slot != null) {
            slot.setItem(this);
        }

    }
    public boolean canRecover() {
        return false;
    }
    /**
     * Ignored once dead. Stamina is clamped at 0 and onStaminaDepleted runs once, because isDead
     * holds afterwards.
     */
    public void drainStamina(float amount) {
        if(isDead()) {
            return;
        }
        stamina.add(-amount);
        if(stamina.getValue() <= 0) {
            stamina.setValue(0.0F);
            onStaminaDepleted();
        }

    }

    @Override
    public void resetContacts() {
        super.resetContacts();
        // Copied before wallHit is cleared, so blocked keeps the result of the previous frame's
        // move.
        blocked = wallHit;
        wallHit = false;
    }
    @Override
    public void onWallHit(Array array) {
        wallHit = true;
        super.onWallHit(array);
        fireCollisionEvent(HitResult.hitWall);
    }

    /**
     * Pushes 400 away from the target horizontally and 400 up.
     */
    public int hitFrom(final GameActor target, float damage) {
        return attack(target, damage, target.getX() < getX() ? 400.0F : -400.0F, 400.0F);
    }

    public boolean isBoss() {
        return false;
    }

    /**
     * Removes only the first effect of exactly that class and calls its onRemove; onEffectRemoved
     * runs even when none matched.
     */
    public void removeEffect(Class effectClass) {
        Iterator iterator = effects.iterator();

        while(iterator.hasNext()) {
            Behavior effect = (Behavior)iterator.next();
            if(effect.getClass() == effectClass) {
                effects.removeValue(effect, true);
                effect.onRemove();
                break;
            }
        }

        onEffectRemoved(effectClass);
    }

    public int attack(GameActor target, float damage, float dirX, float dirY) {
        return attackWithType(target, damage, dirX, dirY, 0);
    }
    public void onAnimEvent(int frameIndex) {
    }

    public boolean isSummoned() {
        return false;
    }
    /**
     * Returns 0 when the hit is ignored, 1 when it lands and 2 when it is blocked by a ward state
     * or a parry. A Knife still reaches the parry step while a ward state is active, even during a
     * damage cooldown. Any other attacker but lava is simply blocked (2) by a ward state.
     */
    public int attackWithType(GameActor target, float damage, float dirX, float dirY, int param) {
        // A character on the ground is not launched upwards, so it always takes the ground branch
        // further down.
        if(isOnGround() && dirY > 0) {
            dirY = 0;
        }
        // A character that can't be attacked now (isAttackable) ignores the hit as one that can't take
        // it; lava still hits, as canTakeHit has it, and a ward doesn't block it.
        if(target instanceof Knife) {
            if(!canTakeHit(target) || !isAttackable()) {
                if(state != wardState && state != wardAirState) {
                    return 0;
                }
            }
        } else {
            if(state == wardState && !(target instanceof LavaPool)) {
                return 2;
            }

            if(state == wardAirState && !(target instanceof LavaPool)) {
                return 2;
            }

            if(!canTakeHit(target) || !isAttackable() && !(target instanceof LavaPool)) {
                return 0;
            }
        }

        // The parry is only tried with a shield on; a successful one reports EVENT_ATTACK_HIT and
        // counts as blocked.
        if(target != null && getShield() != null && tryParry(target, damage, dirX, dirY)) {
            postEvent(CharacterActor.EVENT_ATTACK_HIT);
            return 2;
        } else {
            // A landed hit breaks a freeze: freeze(0) ends it at once.
            if(isFrozen()) {
                freeze(0.0F);
            }

            fireAttackedEvent();
            // A character that hits can't push back now (canBeKnockedBack) keeps its own motion.
            boolean pushed = canBeKnockedBack();
            // Velocity before the hit, put back at the end for a character that cannot be knocked
            // back.
            Vector2 ownMotion = new Vector2(getVelocity());
            // Forced, so it works from any state, but changeState can still refuse it during the
            // attack cooldown, once the character is dead, or when the attacked state is disabled.
            changeState(attackedState, true, param);
            setVelocity(dirX * damageScale, damageScale * dirY);
            boolean fromSlot = target instanceof BoardSlot;
            if(fromSlot) {
                float factor = ((BoardSlot)target).getRules().getKnockbackFactor();
                // A weapon slot scales the push by its weapon's knockback factor, e.g. 400 × 1.5 =
                // 600; the ground branch below then replaces the push with plain dirX.
                setVelocity(dirX * damageScale * factor, damageScale * dirY * factor);
                ((BoardSlot)target).getRules().hit();
            }

            // The drive is cut, and the character turns to face where the push came from.
            slideSpeed = 0.0F;
            if(dirX > 0) {
                setScaleX(-1);
            } else if(dirX < 0) {
                setScaleX(1);
            }

            float scaledDamage = damage * strikeScale;
            if(fromSlot) {
                // The cooldown is keyed by the holder of a weapon slot or the target of a
                // projectile, so the same source cannot hit again for 0.5 s.
                target = ((BoardSlot)target).getItem();
            } else if(target instanceof Projectile) {
                target = ((Projectile)target).getTarget();
            }

            setCooldownFor(0.5F, target);
            drainStamina(scaledDamage);
            onHurt();
            // tag of the scheduled end of the attacked state
            scheduler.addTween(2.0F, 12553, new Runnable() {
                public void run() {
                    CharacterActor.this.endAttackedState();
                }
            });
            // A hit with no upward push slides the character along dirX at low friction, and 0.5 s
            // later resetAfterHit stops it and returns it to idle.
            if(dirY <= 0) {
                setVelocity(dirX, 0);
                friction = 0.05F;
                scheduler.addOneShot(0.5F, new Runnable() {
                    public void run() {
                        CharacterActor.this.resetAfterHit();
                    }
                });
            }
            if(!pushed) {
                setVelocity(ownMotion.x, ownMotion.y);
            }

            postEvent(CharacterActor.EVENT_ATTACK_START);
            onEquip();
            return 1;
        }
    }

    public boolean isOnGround() {
        return onGround;
    }

    public void setOnGround(boolean onFloor) {
        onGround = onFloor;
    }
    /**
     * Without transform, child actors (except health bars) copy the character's scale and rotation
     * so they mirror and lean with it.
     */
    @Override
    protected void childrenChanged() {
        super.childrenChanged();
        if(!isTransform()) {
            Iterator iterator = getChildren().iterator();

            while(iterator.hasNext()) {
                Actor a = (Actor)iterator.next();
                if(!(a instanceof HealthBar)) {
                    a.setScaleX(getScaleX());
                    a.setRotation(getRotation());
                }
            }
        }

    }
    @Override
    public void setStatic(boolean isStatic) {
        super.setStatic(isStatic);
        // A static character stands on no slope.
        if(isStatic) {
            slopeNormal.set(0, 0);
        }

    }

    /**
     * Refills the landing timer and drops the TimedSpawner that addDefaultEffect adds on release.
     */
    protected void onGrabbed(CatchArea platform) {
        landingTimer = 1.0F;
        removeEffect(TimedSpawner.class);
    }
    /**
     * Refused while already dizzy, while being hit, within 6 s of the last dizziness, or when the
     * dizzy state is disabled. On success it lasts 3 s, stops the character, and adds the animated
     * stars once, only when there is a dizzy bone. Example: dizzyCounter at 4 is refused, while
     * forceDizzy's 100 passes.
     */
    public boolean becomeDizzy() {
        if(state != dizzyState) {
            if(state != attackedState) {
                if(dizzyCounter < 6.0f) {
                    return false;
                }
                else if(!dizzyState.isEnabled()) {
                    return false;
                }
                else {
                    setState(dizzyState, true);
                    scheduler.addOneShot(3.0f, new Runnable() {
                        public void run() {
                            CharacterActor.this.recoverFromDizzy();
                        }
                    });
                    if(dizzyAttach != null && dizzyIcon == null) {
                        dizzyIcon = new SpriteActor(new Animation(Atlases.levelAtlas.findRegion("dizzy"), 60, 60));
                        dizzyIcon.getAnimation().setFrameDuration(6);
                        dizzyIcon.getAnimation().play(true);
                        addActor(dizzyIcon);
                    }

                    setVelocityX(0);
                    setMoveDirection(0);
                    dizzyCounter = 0;
                    if(isOnScreen()) {
                        SoundManager.getInstance().play("dizzy");
                    }

                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * Runs 0.5 s after a ground hit: friction returns to 0.8, and a living character still in the
     * attacked state stops and goes idle.
     */
    private void resetAfterHit() {
        friction = 0.8F;
        if(state == attackedState && !isDead()) {
            setVelocityX(0.0F);
            setMoveDirection(0.0F);
            setState(idleState, true);
        }

    }

    /**
     * Scheduled by the jump pad: a character still hurt or warding is put back into the jump
     * state.
     */
    private void returnToJump() {
        if(state == attackedState || state == wardState || state == wardAirState) {
            setState(jumpState, true);
        }

    }
    /**
     * Exponential slowdown. Example: frictionCoeff 0.05, velocity 200 and delta 0.016 give 200 −
     * 0.05 × 200 × 1 = 190. A speed of 0.05 or less drops to 0, and an overshoot past zero stops
     * at 0.
     */
    private void applyGroundFriction(float delta) {
        if (!canApplyFriction()) {
            return;
        } else {
            float velX = getVelocityX();
            float speed = Math.abs(velX);
            float nextSpeed = 0;
            if(speed > 0) {

                if(Math.abs(velX) > 0.05F) {
                    nextSpeed = velX - frictionCoeff * velX * delta / 0.016F;
                    if(velX * nextSpeed < 0) {
                        nextSpeed = 0;

                    }
                }

                setVelocityX(nextSpeed);
            }

        }
    }
    /**
     * Goes by index over the effects present when each step runs; disabled effects are skipped but
     * kept.
     */
    private void updateListeners(float deltaTime) {
        for(int i = 0; i < effects.size; ++i) {
            Behavior effect = (Behavior)effects.get(i);
            if(effect.isEnabled()) {
                effect.update(deltaTime);
            }
        }

    }
    /**
     * The global (null-key) cooldown blocks everyone; otherwise a missing entry counts as 0
     * seconds left.
     */
    private boolean isRecentlyHit(GameActor attacker) {
        return damageCooldowns.containsKey((Object)null) ? true : ((damageCooldowns.containsKey(attacker) ? ((Float)damageCooldowns.get(attacker)).floatValue() : 0.0f) > 0.0f);
    }
    /**
     * The 2 s end of the attacked state: a living character goes idle, a character killed while on
     * the ground dies, and one killed in the air gets normal gravity back.
     */
    private void endAttackedState() {
        if(state == attackedState) {
            if(!isDead()) {
                setState(idleState, true);
            } else if(isFalling()) {
                // Killed in the air, a flying one too, it falls and dies where it lands.
                setGravityScale(1.0F);
            } else {
                setState(dyingState, true);
            }
        }
    }
    /**
     * A dead character keeps its tint.
     */
    private void restoreColor() {
        if(!isDead()) {
            animation.setColor(Color.WHITE);
        }
    }
    /**
     * Only enabled effects are told about the collision.
     */
    private void fireCollisionEvent(HitResult result) {
        Iterator iterator = effects.iterator();

        while(iterator.hasNext()) {
            Behavior effect = (Behavior)iterator.next();
            if(effect.isEnabled()) {
                effect.onEvent(result);
            }
        }
    }
    /**
     * Measures the slope under the feet by probing downward in 0.3 steps, giving up after three
     * body heights. It finds the surface under the centre, then under the right edge starting from
     * head height, and only if that misses, under the left edge. The normal is the segment from
     * the centre contact to the edge contact, (±width/2, height − edgeOffset + offset), turned a
     * quarter turn away from the body.
     */
    private void adjustToLedge(GameActor block) {
        float offset = 0.0f;
        float startX = getX();
        float startY = getBottom();

        while(!block.containsPoint(startX, startY)) {
            startY -= 0.3f;
            offset += 0.3f;
            if(offset > getHeight() * 3.0f) {
                return;
            }
        }

        boolean haveRight = false;
        boolean haveLeft = false;
        float rightX = getRight();
        float rightY = getBottom() + getHeight();
        float rightOffset = 0.0f;

        while(true) {
            if(block.containsPoint(rightX, rightY)) {
                haveRight = true;
                break;
            }

            rightY -= 0.3f;
            rightOffset += 0.3f;
            if(rightOffset > getHeight() * 3.0f) {
                break;
            }
        }

        float leftOffset = 0.0f;
        if(!haveRight) {
            float leftX = getLeft();
            float leftY = getBottom() + getHeight();

            while(true) {
                if(block.containsPoint(leftX, leftY)) {
                    haveLeft = true;
                    break;
                }

                leftY -= 0.3f;
                leftOffset += 0.3f;
                if(leftOffset > getHeight() * 3.0f) {
                    break;
                }
            }
        }

        if(haveRight || haveLeft) {
            if(haveRight) {
                slopeNormal.set(getWidth() / 2.0f, getHeight() - rightOffset + offset);
                slopeNormal.rotate90(1);
            } else {
                slopeNormal.set(-getWidth() / 2.0f, getHeight() - leftOffset + offset);
                slopeNormal.rotate90(-1);
            }
        }

    }
    /**
     * Reached 0.5 s after stamina runs out; a character still falling is left in its current
     * state.
     */
    private void enterDying() {
        if(state != dyingState) {
            if(!isFalling()) {
                if(isDead()) {
                    setState(dyingState, true);
                }
            }
        }
    }
    /**
     * Runs 0.5 s after a grounded knockback to put the default friction of 0.8 back.
     */
    public void resetAfterKnockout() {
        friction = 0.8F;
    }
    /**
     * Tries the new body size centred on the character, then aligned with its right edge, then
     * with its left edge; the first free area is used. An airborne character drops the request
     * instead.
     */
    private void resolveShapeCollision() {
        if(!isOnGround()) {
            hitShape = null;
            return;
        } else {
            Rectangle r = hitRect;
            r.set(0.0f, 0.0f, hitShape.width, hitShape.height);
            hitRect.setCenter(getX(), getY());
            if(getWorld().isAreaFree(hitRect, true)) {
                resolveHitRect(hitRect);
                hitShape = null;
            }

            if(hitShape != null) {
                hitRect.x = getRight() - hitRect.width;
                if(getWorld().isAreaFree(hitRect, true)) {
                    resolveHitRect(hitRect);
                    hitShape = null;
                }
            }

            if(hitShape != null) {
                hitRect.x = getLeft();
                if(getWorld().isAreaFree(hitRect, true)) {
                    resolveHitRect(hitRect);
                    hitShape = null;
                }
            }
        }
    }
    public boolean isRunning() {
        return state == runState;
    }
    /**
     * Asks for idle without forcing, so the transition table decides.
     */
    protected void returnToRun() {
        setStateNoForce(idleState);
    }
    protected void clearEffects() {
        effects.clear();
    }
    /**
     * Subclasses that never fall inherit canFall false and so skip the in-air friction and the
     * jump change in update.
     */
    protected boolean canSlide() {
        return canFall;
    }
    protected boolean canChangeState(AnimState from, AnimState to) {
        return true;
    }
    public boolean isJumping() {
        return state == jumpState;
    }
    public boolean isIdle() {
        return state == idleState;
    }
    /**
     * setMoveDirection turns any direction into 0 when this is false.
     */
    protected boolean canMove() {
        if(state == attackedState) {
            return false;
        } else {
            return !isFrozen();
        }
    }
    // Hooks for the characters' scans of the actors around them; the base does nothing.
    public void collectNearby(Array actors) {
    }
    public void onContactEnd(Array actors) {
    }
    public void findClosestTarget(Array targets) {
    }
    /** The enemies this character keeps an eye on; the base watches none. */
    public Array getNearbyEnemies() {
        return new Array();
    }
    public boolean isStunned() {
        return stunTimer > 0;
    }
    public boolean isInvulnerable() {
        return hitImmuneTimer > 0;
    }
    /** Held by another character: it pushes nothing until released. */
    public void setHeld(boolean held) {
        setCollidable(!held);
    }
    /** Hit immunity that does not run down, until switched off. */
    public void setInvulnerable(boolean invulnerable) {
        // Float.MAX_VALUE minus a frame's delta stays far above zero, so the immunity holds until
        // set to false.
        hitImmuneTimer = invulnerable ? Float.MAX_VALUE : 0.0F;
    }
    public boolean isBusy() {
        return busy;
    }
    public boolean isBlocked() {
        return blocked;
    }
    public boolean isAirborne() {
        return !isOnGround();
    }
    /** Whether the character stands where the level is dark; the level sets it. */
    public boolean isInDark() {
        return inDark;
    }
    public void setInDark(boolean inDark) {
        this.inDark = inDark;
    }
    /** Seconds the head can stay under the water line before the character drowns. */
    public static final float BREATH_TIME = 5.0F;
    public WaterBody getWaterBody() {
        return waterBody;
    }
    public void setWaterBody(WaterBody waterBody) {
        this.waterBody = waterBody;
    }
    /** Hook: the character went into the water; it stays in it until it climbs out or respawns. */
    protected void onEnterWater(WaterBody water) {
        setWaterBody(water);
        underwaterTime = 0.0F;
        postEvent(CharacterActor.EVENT_SPLASH);
    }
    /** Run by the water each frame: a head kept under the water line for BREATH_TIME drowns. */
    protected void checkDrowning() {
        if(underwaterTime > BREATH_TIME) {
            startDrowning();
        }
    }
    /** Out of breath, the character goes under: it stops moving. */
    protected void startDrowning() {
        setMoveDirection(0.0F);
    }
    /** Sinking in sand holds the sand; null when it lets the character go. */
    public void setSanded(boolean sanded, GameActor sand) {
        sandTrap = sanded ? sand : null;
    }
    /** Whether the character's hits can reach the target now. */
    protected boolean canHitTarget(GameActor target) {
        return true;
    }
    /** The upward speed the character rebounds at after hitting the target: by default the one given. */
    protected float getBounceSpeed(GameActor target, float speed) {
        return speed;
    }
    /** Thrown down by a grab: the base character takes it as a hit. */
    public void startSlam() {
        setState(attackedState, true);
    }
    /** A blocked hit throws the character back, away from its facing. */
    public void bounceBack() {
        setVelocityX(getScaleX() < 0.0F ? 400.0F : -400.0F);
    }
    /** A stuck character stops where it is and its animation stands still until it is freed. */
    public void setStuck(boolean stuck) {
        // Only the velocity is zeroed; the drive and gravity are left as they are.
        if(stuck) {
            setVelocity(0.0F, 0.0F);
        }
        animation.getAnimationState().setTimeScale(stuck ? 0.0F : 1.0F);
    }
    /** The held item and the lantern, played on track 1 over the state's animation. */
    protected void updateHeldAnimations() {
    }
    /** What the worn hat and glasses do to speed and attack. */
    protected void updateCostumeEffects() {
    }
    public boolean isBurning() {
        return false;
    }
    public boolean isCrawling() {
        return false;
    }
    /** Held where it is: the base character never is. */
    public boolean isStuck() {
        return false;
    }
    public void enterIdle() {
        setState(idleState, true);
    }
    public boolean isFrozen() {
        return freezeTimer > 0;
    }
    protected void clearScheduledActions() {
        scheduledActions.clear();
    }
    protected void onLand() {
    }
    /**
     * Looks for the nearest drop within five 64-unit grid columns on each side, probing 32 units
     * above the feet. A column blocked at that height ends the search on that side; otherwise a
     * ray cast straight down with a negative result counts as a drop. The nearer drop is returned
     * as a signed x offset, 0 when the sides tie or no drop is found. Example: x 100 checks
     * 128…384 to the right and 64…−192 to the left; drops at 192 and 0 give 92 and −100, so 92 is
     * returned.
     */
    public int getLedgeOffset() {
        ActorStage stage = getWorld();
        if(stage == null) {
            return 0;
        } else {
            float rightX = (float)(Math.ceil(getX() / 64.0f) * 64.0);
            float endRight = rightX + 320.0f;

            float dropRight;
            while(true) {
                if(!(rightX < endRight) || stage.hitsAny(rightX, getBottom() + 32.0f, true)) {
                    dropRight = 0.0f;
                    break;
                }

                float dist = stage.castRay(rightX, getBottom() + 32.0f, 0.0f, -1.0f, 10.0f, 256.0f);
                if(dist < 0.0f) {
                    dropRight = rightX - getX();
                    break;
                }

                rightX += 64.0f;
            }

            float leftX = (float)(Math.floor(getX() / 64.0f) * 64.0);
            float endLeft = leftX - 320.0f;

            float dropLeft;
            while(true) {
                if(!(leftX > endLeft) || stage.hitsAny(leftX, getBottom() + 32.0f, true)) {
                    dropLeft = 0.0f;
                    break;
                }

                float dist = stage.castRay(leftX, getBottom() + 32.0f, 0.0f, -1.0f, 10.0f, 256.0f);
                if(dist < 0.0f) {
                    dropLeft = leftX - getX();
                    break;
                }

                leftX -= 64.0f;
            }

            if(dropLeft != 0.0f && dropRight != 0.0f) {
                if(dropRight < -dropLeft) {
                    return (int)dropRight;
                } else if(-dropLeft < dropRight) {
                    return (int)dropLeft;
                } else {
                    return 0;
                }
            } else if(dropLeft == 0.0f) {
                return (int)dropRight;
            }

            return (int)dropLeft;
        }
    }
    public void setStamina(float stamina) {
        this.stamina.setValue(stamina);
    }
    public float getLandingTimer() {
        return landingTimer;
    }
    protected void setStateBlocked() {
    }
    public void setGuarding(boolean guarding) {
        this.guarding = guarding;
    }
    public boolean isGuarding() {
        return guarding;
    }
    public boolean isPushable() {
        return true;
    }
    protected boolean isFacingAllowed() {
        return state != attackedState;
    }
    public void onRevive() {
    }
    public boolean isAttackEnabled() {
        return attackEnabled;
    }
    public void setAttackEnabled(boolean enabled) {
        attackEnabled = enabled;
    }
    /**
     * Refused once dead; resetting the counter skips only the 6 s wait, not the other conditions
     * in becomeDizzy.
     */
    public boolean forceDizzy() {
        if(isDead()) {
            return false;
        }
        dizzyCounter = 100.0F;
        return becomeDizzy();
    }
    /**
     * The fixed tint lasts for duration seconds and is then reset to white, unless the character
     * has died by then.
     */
    public void tintDark(float duration) {
        if(animation != null) {
            animation.setColor(new Color(1431655935));
            scheduler.addOneShot(duration, new Runnable() {
                public void run() {
                    CharacterActor.this.restoreColor();
                }
            });
        }
    }
    public void onFocusChanged(boolean focused) {
    }
    /**
     * Stops the character and freezes its animation with a tint. A duration of 0 undoes everything
     * at once through clearFreeze, which is how a landed hit breaks a freeze.
     */
    public void freeze(float duration) {
        this.freezeTimer = duration;
        setMoveDirection(0.0F);
        setVelocityX(0.0F);
        animation.setFrozen(true);
        animation.setColor(new Color(-1717960705));
        if(duration == 0.0F) {
            clearFreeze();
        } else {
            SoundManager.getInstance().play("char_freeze");
            if(equippedWeapon != null && equippedWeapon.getTrail() != null) {
                equippedWeapon.getTrail().reset();
            }
        }
    }
    /**
     * Ice, mud and cushion contacts only refresh their timers. A weapon's BoardSlot hits with its
     * weapon's damage, pushing 400 in its direction of travel, and never hurts its own owner nor a
     * target the owner cannot hit. The sound plays when the hit lands or is blocked.
     */
    @Override
    public void onContact(GameActor other) {
        if(other instanceof Cushion) {
            // Each frame of contact renews the cushion as ground target for 0.1 s.
            this.groundTarget = other;
            climbTimer = 0.1F;
        } else if(other instanceof MudArea) {
            // The sound and the terrain hook run only when entering mud, not on every frame in it.
            if(terrainType != 1) {
                if(isOnScreen()) {
                    SoundManager.getInstance().play("mud");
                }
                onTerrainChanged();
            }
            mudArea = (MudArea)other;
            terrainType = 1;
            mudTimer = 0.1F;
        } else if(other instanceof WaterBody) {
            // The water takes in a character whose centre is under its top, then checks its breath.
            if(waterBody != other && getY() < other.getTop()) {
                onEnterWater((WaterBody)other);
            }
            // The breath check runs on every frame of contact, even in water the character has not
            // entered.
            checkDrowning();
        } else if(other instanceof IceSurface) {
            iceTimer = 0.1F;
        } else if(!(other instanceof LavaPool)) {
            if(other instanceof BoardSlot) {
                if(canTakeHit(other)) {
                    Weapon hitWeapon = ((BoardSlot)other).getRules();
                    CharacterActor owner = hitWeapon.getOwner();
                    // The weapon's owner decides through canHitTarget whether its weapon may hurt
                    // this character.
                    if(owner != this && owner.canHitTarget(this)) {
                        // The push follows the slot's travel direction: left when moving left,
                        // otherwise right.
                        float pushX = other.getVelocityX() < 0.0F ? -400.0F : 400.0F;
                        int result = attack(other, hitWeapon.getDamage(), pushX, 400.0F);
                        // A blocked hit throws the attacker back; a landed one lets it rebound.
                        if(result == 2) {
                            owner.bounceBack();
                        } else if(result == 1) {
                            owner.setVelocityY(owner.getBounceSpeed(this, owner.getVelocityY()));
                        }
                        if((result == 1 || result == 2) && isOnScreen()) {
                            SoundManager.getInstance().play("hit");
                        }
                    }
                }
            } else if(other instanceof Knife) {
                // A flying knife hits as a weapon does, 400 in its direction of travel, never its thrower.
                if(((Knife)other).getOwner() != this) {
                    attack(other, 1.0F, other.getVelocityX() < 0.0F ? -400.0F : 400.0F, 400.0F);
                }
            } else if(other instanceof LaserBeam) {
                // A beam hurts what its line crosses, from its origin to its hit point, as thick as
                // its thickness scale; never the one who fires it.
                LaserBeam beam = (LaserBeam)other;
                float t = beam.getThicknessScale();
                // The character's box is grown by the beam's thickness scale on every side before
                // the segment test.
                if(beam.getTarget() != this && Intersector.intersectSegmentRectangle(beam.getX(), beam.getY(), beam.getX() + beam.getHitX(),
                        beam.getY() + beam.getHitY(), new Rectangle(getLeft() - t, getBottom() - t, getWidth() + 2 * t, getHeight() + 2 * t))) {
                    hitFrom(beam, 1.0F);
                }
            } else if(other instanceof JumpPad && isFalling()) {
                // A falling character that is hurt or warding when it touches a jump pad returns
                // to the jump state 0.5 s later.
                if((state == attackedState || state == wardState || state == wardAirState) && hitCooldown <= 0.0F) {
                    scheduler.addOneShot(0.5F, new Runnable() {
                        public void run() {
                            CharacterActor.this.returnToJump();
                        }
                    });
                    hitCooldown = 0.6F;
                }
            }
        }
    }
    /**
     * Without a shield this is always false. A moving attacker counts when it heads towards the
     * character's front; a still one counts when it stands on the facing side.
     */
    public boolean isFacing(GameActor other) {
        if(getShield() == null) {
            return false;
        }
        if(other.getVelocityX() > 0.0F && getScaleX() < 0.0F) {
            return true;
        }
        if(other.getVelocityX() < 0.0F && getScaleX() > 0.0F) {
            return true;
        }
        if(other.getVelocityX() == 0.0F) {
            float dx = other.getX() - getX();
            if(dx < 0.0F && getScaleX() < 0.0F) {
                return true;
            }
            if(dx > 0.0F && getScaleX() > 0.0F) {
                return true;
            }
        }
        return false;
    }
    public boolean isGrabbing() {
        return grabbed != null;
    }
    /**
     * Also fills the bar to the new maximum.
     */
    public void setMaxStamina(float maxStamina) {
        this.maxStamina = maxStamina;
        stamina.setValue(maxStamina);
    }
    /**
     * A skeleton without a glasses slot ignores the call, and the glasses are not stored.
     */
    public void setGlasses(Glasses glasses) {
        Slot slot = animation.getSkeleton().findSlot("glasses");
        if(slot == null) {
            return;
        }
        this.glasses = glasses;
        if(glasses == null) {
            slot.setAttachment(null);
        } else {
            slot.setAttachment(glasses.createSprite(this));
        }
        onGlassesChanged();
    }
    protected void onVisibilityChanged(boolean visible) {
    }
    public void setStamina3Placeholder() {
    }
    /**
     * Every held target is destroyed, not released into the world.
     */
    public void releaseTargets() {
        Iterator iterator = pushedTargets.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            ((GameActor)entry.getKey()).destroy();
        }
        pushedTargets.clear();
    }
    /**
     * The hat is stored even when the skeleton lacks both hat slots. onGlassesChanged runs
     * afterwards so the costume effects are reapplied.
     */
    public void setHat(Hat hat) {
        Slot topSlot = animation.getSkeleton().findSlot("hat_top");
        this.hat = hat;
        if(topSlot != null) {
            if(hat != null) {
                topSlot.setAttachment(hat.createTopSprite(this));
            } else {
                topSlot.setAttachment(null);
            }
        }
        Slot bottomSlot = animation.getSkeleton().findSlot("hat_bot");
        if(bottomSlot != null) {
            if(hat != null) {
                bottomSlot.setAttachment(hat.createBottomSprite(this));
            } else {
                bottomSlot.setAttachment(null);
            }
        }
        onGlassesChanged();
    }
    /**
     * Empties the stamina, which also runs onStaminaDepleted, and enters the dying state at once.
     */
    public void die() {
        setMoveDirection(0.0F);
        setVelocityX(0.0F);
        drainStamina(getStamina());
        onHurt();
        setState(dyingState, true);
    }
    public boolean isOnIce() {
        return iceTimer > 0.0F;
    }
    public void returnToIdle() {
        setState(idleState, true);
    }
    public void setAttackCooldown(float cooldown) {
        attackCooldown = cooldown;
    }
    public boolean isHolding() {
        return holdTarget != null;
    }
    /**
     * setMoveDirection(0) also restores friction to 0.8.
     */
    public void stun(float duration) {
        stunTimer = duration;
        setMoveDirection(0.0F);
    }
    /**
     * Environmental damage sources and dummies cannot be parried, nor can anything while frozen.
     * Example: an attacker at (0, 50) relative to the character is 0° from straight up and cannot
     * be parried; one at (50, 50) is 45° away and can.
     */
    protected boolean canParry(GameActor attacker) {
        if(isFrozen()) {
            return false;
        }
        if(attacker instanceof Dummy) {
            return false;
        }
        if(attacker instanceof LavaPool) {
            return false;
        }
        if(attacker instanceof PoisonGas) {
            return false;
        }
        if(attacker instanceof SolidBlock) {
            return false;
        }
        if(attacker instanceof Spikes) {
            return false;
        }
        scratchVector.x = attacker.getX() - getX();
        scratchVector.y = attacker.getY() - getY();
        float angle = scratchVector.angleDeg(Vector2.Y);
        // hits from almost straight above cannot be parried
        return !(Math.abs(angle > 180.0F ? angle - 360.0F : angle) < 20.0F);
    }
    /**
     * Grabbing stops horizontal motion and cuts gravity to 0.3; on first grab friction goes to 0.
     * Releasing restores gravity and friction 0.8 and re-adds the TimedSpawner effect.
     */
    public void setGrabbed(CatchArea platform) {
        if(platform != null) {
            setVelocityX(0.0F);
            setMoveDirection(0.0F);
            setGravityScale(0.3F);
        } else {
            setGravityScale(1.0F);
        }
        if(platform != null && this.grabbed == null) {
            onGrabbed(platform);
            friction = 0.0F;
        } else if(platform == null && this.grabbed != null) {
            addDefaultEffect();
            friction = 0.8F;
        }
        this.grabbed = platform;
    }
    /**
     * The character is moved to the centre of the free area found; a kind-4 shape keeps its bottom
     * where the character's bottom is. A zero corner radius uses the plain body-size call.
     */
    protected void resolveHitRect(Rectangle rectangle) {
        float centerY = rectangle.y + rectangle.height / 2.0F;
        float centerX = rectangle.x + rectangle.width / 2.0F;
        if(hitShape.kind == 4) {
            centerY = hitShape.height / 2.0F + getBottom();
        }
        BodyShape shape = hitShape;
        float cornerRadius = shape.cornerRadius;
        if(cornerRadius == 0.0F) {
            setBodySize(shape.width, shape.height);
        } else {
            setBodySize(shape.width, shape.height, cornerRadius);
        }
        setY(centerY);
        setX(centerX);
    }
    public boolean isInputLocked() {
        return inputLocked;
    }
    public void setVelocity(float x, float y) {
        velocity.set(x, y);
    }
    /**
     * Hurt characters and the air ward keep their horizontal speed in the air.
     */
    protected boolean canApplyFriction() {
        if(state == attackedState) {
            return false;
        }
        return state != wardAirState;
    }
    public boolean isImmobile() {
        if(isFrozen()) {
            return true;
        }
        return false;
    }
    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }
    @Override
    protected void rotationChanged() {
        super.rotationChanged();
        if(!isTransform()) {
            Iterator iterator = getChildren().iterator();

            while(iterator.hasNext()) {
                Actor a = (Actor)iterator.next();
                if(!(a instanceof HealthBar)) {
                    a.setRotation(getRotation());
                }
            }
        }
    }
    /**
     * Compares squared distances; on a tie the earlier actor wins, and an empty array gives null.
     */
    protected GameActor findNearest(Array array) {
        Iterator iterator = array.iterator();
        GameActor nearest = null;
        float bestDistance = Float.MAX_VALUE;
        while(iterator.hasNext()) {
            GameActor candidate = (GameActor)iterator.next();
            float dx = candidate.getX() - getX();
            float dy = candidate.getY() - getY();
            float distance = dx * dx + dy * dy;
            if(nearest == null || distance < bestDistance) {
                nearest = candidate;
                bestDistance = distance;
            }
        }
        return nearest;
    }
    public boolean jump() {
        return jumpWithSpeed(jumpSpeed);
    }
    public void setHitImmuneTimer(float duration) {
        this.hitImmuneTimer = duration;
    }
    @Override
    protected void scaleChanged() {
        super.scaleChanged();
        if(!isTransform()) {
            Iterator iterator = getChildren().iterator();

            while(iterator.hasNext()) {
                Actor a = (Actor)iterator.next();
                if(!(a instanceof HealthBar)) {
                    a.setScaleX(getScaleX());
                }
            }
        }
    }
    /**
     * Scales by 360/400 = 0.9, e.g. 400 becomes 360.
     */
    protected float scaleDamage(GameActor source, float value) {
        return value * 360.0F / 400.0F;
    }
    /**
     * Refused while stunned, while a controller is queued, or while falling. Mud halves the speed,
     * e.g. 797 becomes 398.5.
     */
    public boolean jumpWithSpeed(float speed) {
        if(stunTimer > 0.0F) {
            return false;
        }
        if(scheduledActions.size > 0) {
            return false;
        }
        if(isFalling()) {
            return false;
        }
        setVelocityY(terrainType == 1 ? speed / 2.0F : speed);
        setState(jumpState, true);
        return true;
    }
    /**
     * The null key blocks hits from every attacker for the duration.
     */
    public void setGlobalCooldown(float duration) {
        setCooldownFor(duration, null);
    }
    public Behavior findEffect(Class effectClass) {
        Iterator iterator = effects.iterator();
        while(iterator.hasNext()) {
            Behavior effect = (Behavior)iterator.next();
            if(effect.getClass() == effectClass) {
                return effect;
            }
        }
        return null;
    }
    /**
     * A duration of 0 removes the entry instead of storing it.
     */
    public void setCooldownFor(float duration, GameActor source) {
        if(duration == 0.0F) {
            damageCooldowns.remove(source);
        } else {
            damageCooldowns.put(source, duration);
        }
    }
    public GameActor getGroundTarget() {
        return groundTarget;
    }
    /**
     * Only the sign counts: any positive direction drives right at 5000 and any negative one left,
     * both with friction 0, while 0 stops the drive and restores friction 0.8.
     */
    public void setMoveDirection(float direction) {
        if(!canMove()) {
            direction = 0.0F;
        }
        slideSpeed = 0.0F;
        if(direction > 0.0F) {
            slideSpeed = 5000.0F;
            friction = 0.0F;
        } else if(direction < 0.0F) {
            slideSpeed = -5000.0F;
            friction = 0.0F;
        } else {
            friction = 0.8F;
        }
    }
    public Array getItemList() {
        return itemList;
    }
    /**
     * Passing holding false clears the hold target and drops that target from grabbers; true adds
     * it once.
     */
    public void setHoldTarget(boolean holding, GameActor target) {
        this.holdTarget = target;
        if(!holding) {
            this.holdTarget = null;
            grabbers.removeValue(target, true);
        } else if(!grabbers.contains(target, true)) {
            grabbers.add(target);
        }
    }
    /**
     * Without a shield bone nothing changes. An old shield is detached and its actor removed; the
     * slots are looked up again on each call, and a new shield's actor becomes a child so it moves
     * with the character. The front view is shown last.
     */
    public void setShield(Costume newShield) {
        if(shieldAttach == null) {
            return;
        }
        if(shield != newShield) {
            if(shield != null) {
                shield.getActor().remove();
                shield.setOwner(null);
            }
        }
        if(shield == newShield) {
            return;
        }
        shield = newShield;
        shieldSlot = shieldAttach.getSkeleton().findSlot("shield");
        shieldSideSlot = shieldAttach.getSkeleton().findSlot("shield_side");
        if(newShield == null) {
            shieldSlot.setAttachment(null);
            shieldSideSlot.setAttachment(null);
        } else {
            newShield.setOwner(this);
            shieldSlot.setAttachment(newShield.getFrontAttachment());
            shieldSideSlot.setAttachment(newShield.getSideAttachment());
            addActor(newShield.getActor());
        }
        setShieldVisible(false);
    }
    public float getMaxStamina() {
        return maxStamina;
    }
    /**
     * Both dive slots must exist; otherwise nothing is stored. Each slot gets its own sprite.
     */
    public void setFootDive(Shoes shoes) {
        Slot footSlot = animation.getSkeleton().findSlot("foot_dive");
        Slot foot2Slot = animation.getSkeleton().findSlot("foot2_dive");
        if(foot2Slot != null && footSlot != null) {
            if(shoes != null) {
                foot2Slot.setAttachment(shoes.createSprite());
                footSlot.setAttachment(shoes.createSprite());
            } else {
                foot2Slot.setAttachment(null);
                footSlot.setAttachment(null);
            }
            this.footDive = shoes;
        }
    }
    public Glasses getGlasses() {
        return glasses;
    }
    protected boolean setStateNoForce(AnimState state) {
        return changeState(state, false, 0);
    }
    @Override
    public void dispose() {
        if(animation != null) {
            animation.dispose();
        }
    }
    @Override
    protected void handleEvent(int eventId, ScreenData data) {
        super.handleEvent(eventId, data);
    }
    /**
     * Size a character asks to switch to; resolveShapeCollision applies it once there is room.
     */
    protected static class BodyShape {
        public float width;
        public float height;
        public float cornerRadius;
        public int kind;
    }
    /**
     * Default friction is 0.8 and transform mode is on. The table lets dyingState be entered
     * without force only from idle and attacked; jump leads only to landing and the air ward, and
     * both wards lead only to landing, so every other exit from them needs a forced change.
     */
    public CharacterActor() {
        friction = 0.8f;
        frictionCoeff = 0.05f;
        padding = 64.0f;
        setTransform(true);
        idleState.addTransition(runState);
        idleState.addTransition(jumpState);
        idleState.addTransition(attackState);
        idleState.addTransition(attackedState);
        idleState.addTransition(dyingState);
        runState.addTransition(idleState);
        runState.addTransition(attackState);
        runState.addTransition(jumpState);
        runState.addTransition(attackedState);
        jumpState.addTransition(landingState);
        landingState.addTransition(jumpState);
        landingState.addTransition(attackState);
        landingState.addTransition(runState);
        attackedState.addTransition(dyingState);
        idleState.addTransition(wardState);
        runState.addTransition(wardState);
        attackState.addTransition(wardState);
        landingState.addTransition(wardState);
        jumpState.addTransition(wardAirState);
        wardAirState.addTransition(landingState);
        wardState.addTransition(landingState);
        // Also fills the bar, so a new character starts with 3 stamina.
        setMaxStamina(3.0F);

    }
}
