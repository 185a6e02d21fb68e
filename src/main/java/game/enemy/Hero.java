/*
 * Runs the player hero: an actor with a Spine skeleton whose behaviour is a set of AnimStates. The
 * constructor declares which state may follow which, and gives each state enter and exit listeners
 * that play a clip and usually return to idle, jump or dive on completion. Input entry points such
 * as moveInput, jump, jumpWithSpeed, attackWithWhip, throwItem and fireLaser first check the
 * canMove or canAct gates and then change state. Each frame, update counts down the many timers
 * (invulnerability, glue, cold, burn, powerups, lantern, ledge, aim) and act places the held item,
 * attached actor, lantern and laser beam from bone positions. The nearbyTargets list is shared by
 * aiming, attack variants, run-back and idle choice, and outward signals go through fireEvent with
 * ids from IdGenerator.
 */
package game.enemy;

import app.ai.Behavior;
import app.ai.FallDespawnBehavior;
import app.ai.FrostProtection;
import app.ai.InvincibleEffect;
import app.ai.SpotlightBehavior;
import app.ai.TimedSpawner;

import app.collision.ActorStage;
import app.collision.GameActor;

import app.events.EncodedCounter;
import app.events.IdGenerator;

import app.game.FallingObject;
import app.game.ItchParticle;
import app.game.LavaPool;

import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.LaserBeam;
import app.game4.SoundManager;

import game.effect.ChatEffect;
import app.items.FlagEquipment;
import app.items.Slingshot;

import app.pickup.LaserTarget;
import game.item.Pickup;

import app.powerups.Powerup;
import app.powerups.TimedPowerup;

import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.SpriteActor;

import app.shields.KnifeShield;
import shields.Costume;

import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.Bone;
import app.skeleton.SkeletonBone;
import com.esotericsoftware.spine.IkConstraint;
import com.esotericsoftware.spine.Slot;

import app.spine.SpineActor;

import app.ids.Weapon;

import app.zones.BoostZone;
import app.zones.NoIdleZone;
import app.zones.ShockZone;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import cosmetics.Glasses;
import cosmetics.Hat;
import cosmetics.Shoes;

import game.level.Bee;
import game.level.CatchArea;
import game.level.InvisibleBody;
import game.level.Knife;
import game.level.LevelScreen;
import game.level.LevelStats;
import game.level.Projectile;
import game.level.RockFall;
import game.level.Stone;
import game.level.WaterBody;

import java.util.Iterator;

// Main player character
public class Hero extends CharacterActor {
    /**
     * Static, so one switch covers every Hero instance; setInfiniteHealth writes it and
     * isInvincible reads it.
     */
    private static boolean infiniteHealth;
    /**
     * When true, drainStamina sets stamina back to maxStamina right after subtracting, so the
     * depletion branch can only run if maxStamina is zero.
     */
    private static boolean healRestore;
    /**
     * Each id is drawn from IdGenerator.nextId() during static initialisation, in declaration
     * order. The values are only keys for fireEvent, so listeners must compare against these
     * fields and not against stored numbers.
     */
    public static final int EVENT_FALL = IdGenerator.nextId();
    public static final int EVENT_DIE = IdGenerator.nextId();
    public static final int EVENT_LANTERN_ON = IdGenerator.nextId();
    public static final int EVENT_LANTERN_OFF = IdGenerator.nextId();
    public static final int EVENT_STAMINA_CHANGED = IdGenerator.nextId();
    public static final int EVENT_GLUE = IdGenerator.nextId();
    public static final int EVENT_CELEBRATE = IdGenerator.nextId();
    // fired when a downward attack lands
    public static final int EVENT_HIT = IdGenerator.nextId();
    /**
     * Fired from onLanded instead of EVENT_HIT when a downward attack lands while a type-1 powerup
     * is active.
     */
    public static final int EVENT_HIT_POWERED = IdGenerator.nextId();
    /**
     * Fired through fireIdleEvent and fireIdleEventAfterHit 0.2 s after a knock-back or enemy hit,
     * and directly when delayed super-attack hits are dealt.
     */
    public static final int EVENT_IDLE = IdGenerator.nextId();
    /**
     * Both powerup events carry the Powerup itself as BaseScreen.ScreenData.
     */
    public static final int EVENT_POWERUP_ADDED = IdGenerator.nextId();
    public static final int EVENT_POWERUP_REMOVED = IdGenerator.nextId();
    /**
     * Fired by the Spine "trail" event while the current clip is "attack_super"; other attacks
     * show a weapon trail image instead.
     */
    public static final int EVENT_SPECIAL_TRAIL = IdGenerator.nextId();
    public static final int EVENT_FART = IdGenerator.nextId();
    public static final int EVENT_SNEEZE = IdGenerator.nextId();
    /**
     * Carries the pending projectile; it is fired from the Spine "throw" event, so the projectile
     * leaves at the point in the clip where the event is keyed, not when throwItem is called.
     */
    public static final int EVENT_THROW = IdGenerator.nextId();
    /**
     * EVENT_SIT and EVENT_STAND pair up with entering and leaving sitState.
     */
    public static final int EVENT_SIT = IdGenerator.nextId();
    public static final int EVENT_STAND = IdGenerator.nextId();
    public static final int EVENT_PICKUP = IdGenerator.nextId();
    public static final int EVENT_SLAMMED = IdGenerator.nextId();
    public static final int EVENT_HURT = IdGenerator.nextId();
    /**
     * The four burn events bracket burntState and burntEndState; update also fires
     * EVENT_BURN_RECOVER when it sends the hero to sitFireState instead.
     */
    public static final int EVENT_BURN = IdGenerator.nextId();
    public static final int EVENT_BURN_END = IdGenerator.nextId();
    public static final int EVENT_BURN_RECOVER = IdGenerator.nextId();
    public static final int EVENT_BURN_RECOVER_END = IdGenerator.nextId();
    public static final int EVENT_KNOCK = IdGenerator.nextId();
    public static final int EVENT_THROW_KNIFE = IdGenerator.nextId();
    public static final int EVENT_REFRESH = IdGenerator.nextId();
    /**
     * Carries 0 for the Spine "itch" event and 1 for "itch2".
     */
    public static final int EVENT_ITCH = IdGenerator.nextId();
    public static final int EVENT_ENERGIZE = IdGenerator.nextId();
    // when picking up a carried actor
    public static final int EVENT_CARRY = IdGenerator.nextId();
    /**
     * Carries the actor that was being carried, fired only when setCarried(null) replaces a
     * non-null one.
     */
    public static final int EVENT_CARRY_END = IdGenerator.nextId();
    /**
     * EVENT_SHRINK and EVENT_GROW are fired by setSmall, after the body has been resized.
     */
    public static final int EVENT_SHRINK = IdGenerator.nextId();
    public static final int EVENT_GROW = IdGenerator.nextId();
    public static final int EVENT_RESET_ABILITY = IdGenerator.nextId();
    public static final int SPECIAL_EVENT = IdGenerator.nextId();
    public static final int SPECIAL_HIT = IdGenerator.nextId();
    public static final int RESUME_ATTACK_EVENT = IdGenerator.nextId();
    /**
     * Checked only by jumpWithSpeed for a jump that starts while falling; when false, every such
     * jump is refused.
     */
    public static boolean jumpEnabled = true;
    /**
     * Seconds of continuous eligibility (canIdleBoring) before update switches idle to the bored
     * variant, index 1.
     */
    private static float idleThreshold = 10.0F;

    /**
     * Last direction given to moveInput, only its sign matters; idle clip choice, checkLedge,
     * isAttackable and attack all read it.
     */
    private float lastMoveInput;
    /**
     * Set to 0.1 s by shouldRunBack; while positive the run clip is "run_back" and isAttackable is
     * false, and when update counts it through zero it tries to return to idle.
     */
    private float retreatTimer;
    private Hat savedHat;
    private Glasses savedGlasses;
    /**
     * Set to 0.1 s by onWallHit for a box wall on the facing side; isAttackable refuses while it
     * runs.
     */
    private float wallBumpTimer;
    /**
     * Held from throwItem until the Spine "throw" event releases it, then cleared so one
     * projectile is thrown once.
     */
    private Projectile pendingThrowable;
    /**
     * Built by setLanternLit(true) and removed by setLanternLit(false); null means no lantern is
     * drawn.
     */
    private Group lantern;
    private boolean lanternLit;
    private boolean slinging;
    /**
     * Trap image added as a child while glued; unglue removes it and clears the field.
     */
    private Image stuckTrap;
    /**
     * Counts down from 5 s; isGlued is true while it is positive.
     */
    private float glueTimer;
    /**
     * Checked every 1 s, or 5 s after a ledge look so the look does not repeat at once.
     */
    private float ledgeCheckTimer;
    /**
     * Set when celebrate is called in the air; onLanded consumes it together with celebrateTarget.
     */
    private boolean pendingCelebrate;
    /**
     * Set to 1 s after every whip attack; update skips head aiming until it runs out.
     */
    private float aimCooldown;
    private GameActor celebrateTarget;
    /**
     * Refilled to 0.1 s on every grounded update and drained while falling; jumpWithSpeed allows a
     * mid-air jump only while it is positive.
     */
    private float coyoteTimer;
    /**
     * Drink prop built by addPowerup, shown and shrunk by drinkState, removed and cleared by its
     * exit listener.
     */
    private Image heldItemImage;
    /**
     * Positive while the hero has a cold; catchCold sets it to 1 s per exposure and
     * addDefaultEffect can set 9 s.
     */
    private float coldTimer;
    /**
     * Counts down to the next sneeze; on expiry it is redrawn between sneezeMin and sneezeMax,
     * which catchCold sets by level.
     */
    private float sneezeTimer;
    private float sneezeMin;
    /**
     * While positive, a normal idle shows "idle_standby"; setStandbyTimer sets it.
     */
    private float standbyTimer;
    private float sneezeMax;
    /**
     * Index into characterNames, so it must stay within 0 to 10 or getSkinName throws.
     */
    private int heroType;
    /**
     * Stops scheduleSit from queuing a second sitOn before the first has run.
     */
    private boolean sitScheduled;
    /**
     * Set to 0.1 s when overlapping an InvisibleBody; onWallHit only tests for crawling while it
     * is positive.
     */
    private float crawlCheckTimer;
    private boolean crawling;
    /**
     * Actor held in front of the hero; updateCarried moves it every update, and non-null blocks
     * canAct and canHitTarget.
     */
    private GameActor carriedActor;
    private boolean small;
    /**
     * Non-null means laser glasses are worn; laser exits and stopLaser drop it when its ammo is
     * used up.
     */
    private Actor laserTarget;
    /**
     * Only one beam exists at a time: spawnLaser returns early while it is set and stopLaser
     * clears it.
     */
    private LaserBeam laserBeam;
    /**
     * Set to 5 s by burn; update ends the burn when it goes negative and may cut it short once it
     * is under 4 s.
     */
    private float burnTimer;
    /**
     * Extra prop held at the aim bone, replaced by attachActor and cleared by removeAttached.
     */
    private Actor attachedActor;
    /**
     * Phase for the blinking in update, reset to 1 whenever it goes negative.
     */
    private float blinkPhase;
    /**
     * Set to 3 s by a drainStamina the hero survives; canTakeHit refuses while positive.
     */
    private float invulnTimer;
    /**
     * Short pause after being unglued by a hit, during which canHitTarget refuses.
     */
    private float pickupCooldown;
    /**
     * The variant chosen by the last grounded whip attack (0 plain, 1 finishing, 2 stab), exposed
     * through getLastAttackType.
     */
    private int lastAttackType;
    /**
     * Last actor that hit the hero, set by attack when alive and by takeHeavyHit.
     */
    private GameActor lastAttacker;
    /**
     * Slingshot neck angle from act, clamped to -35..25 degrees.
     */
    private float aimAngle;
    /**
     * idleTimer and prevIdleTimer together detect the update in which idle time first passes
     * idleThreshold, so the bored idle starts only once.
     */
    private float idleTimer;
    private float prevIdleTimer;
    /**
     * Seconds spent in runState on terrain type 0; brake and the run attack need it above 1.3 s
     * and 0.5 s.
     */
    private float runTimer;
    private float lanternCheckTimer;
    /**
     * Seconds spent grounded; canTakeHit uses it to shield the first 0.1 s after a downward attack
     * lands.
     */
    private float groundTimer;
    /**
     * Enemy chosen by the previous updateAim call; the head turns toward it on the next call.
     */
    private BaseEnemy targetEnemy;
    /**
     * Paces the nearbyTargets pruning in update to once every 0.3 s.
     */
    private float cullTimer;
    /**
     * While positive, isRecovering is true, which blocks canAct and jumpWithSpeed.
     */
    private float controlLock;
    /**
     * Set by lockMovement; while positive canMove, canAct and jumpWithSpeed refuse.
     */
    private float actionLock;
    /**
     * Decides in onEnterWater between diving and drowning; set once equipment id 9 is owned.
     */
    private boolean canDive;
    private boolean diving;
    private boolean outOfWater = true;
    /**
     * While positive, setLanternLit does nothing; resetAfterRespawn sets it to 0.1 s.
     */
    private float respawnGuard;
    private float boostTimer;
    private float gravityDelay;
    /**
     * 1 normally, 0.4 when small; scales the weapon trail offsets and size.
     */
    private float sizeScale = 1.0F;
    private float weightScale = 1.0F;
    private float knockbackScale = 1.0F;
    /**
     * Each AnimState carries a name, but the clip played is picked by its enter listener and can
     * differ, as with attackDownState playing "attack_jump_down" and laserState playing
     * "attack_laser".
     */
    private final AnimState attackJumpState = new AnimState("attack_jump");
    private final AnimState attackRunState = new AnimState("attack_run");
    private final AnimState slipState = new AnimState("slip");
    private final AnimState gluedState = new AnimState("glued");
    private final AnimState celebrateState = new AnimState("celebrate");
    private final AnimState finishState = new AnimState("finish");
    private final AnimState brakeState = new AnimState("brake");
    private final AnimState attackDownState = new AnimState("attack_down");
    private final AnimState attackSuccessState = new AnimState("attack_success");
    private final AnimState fartState = new AnimState("fart");
    private final AnimState dodgeState = new AnimState("dodge");
    private final AnimState bouncedState = new AnimState("bounced");
    private final AnimState bouncedAirState = new AnimState("bounced_air");
    private final AnimState sneezeState = new AnimState("sneeze");
    private final AnimState tickleState = new AnimState("geli");
    private final AnimState tiredState = new AnimState("tired");
    private final AnimState lookState = new AnimState("tengok");
    private final AnimState throwState = new AnimState("throw");
    private final AnimState throwJumpState = new AnimState("throw_jump");
    private final AnimState sitState = new AnimState("sit");
    private final AnimState drinkState = new AnimState("drink");
    private final AnimState shockState = new AnimState("shock");
    private final AnimState stompState = new AnimState("stomp");
    private final AnimState grabbedState = new AnimState("grabbed");
    private final AnimState slammedState = new AnimState("slammed");
    private final AnimState laserState = new AnimState("laser");
    private final AnimState laserJumpState = new AnimState("laser_jump");
    private final AnimState burntState = new AnimState("burnt");
    private final AnimState burntEndState = new AnimState("burnt_end");
    private final AnimState sitFireState = new AnimState("sit_fire");
    private final AnimState throwKnifeState = new AnimState("throw_knife");
    private final AnimState throwKnifeJumpState = new AnimState("throw_knife_jump");
    private final AnimState rubState = new AnimState("rub");
    private final AnimState helmingState = new AnimState("helming");
    private final AnimState slingshotLaunchState = new AnimState("slingshot_launch");
    private final AnimState drowningState = new AnimState("drowning");
    /**
     * Package-private while its neighbours are private, so other code in the package can send the
     * hero into the dive-move state.
     */
    final AnimState diveMoveState = new AnimState("dive_move");
    private final AnimState diveAttackState = new AnimState("dive_attack");
    private final AnimState passState = new AnimState("pass");
    private final AnimState pass2State = new AnimState("pass2");
    private final AnimState walkProudState = new AnimState("walk_proud");
    private final AnimState itchState = new AnimState("itch");
    private final AnimState sandedState = new AnimState("sanded");
    private final AnimState danceState = new AnimState("dance");
    private final AnimState weaponUpState = new AnimState("weapon_up");
    private final AnimState weaponEnergizeState = new AnimState("weapon_energize");
    private final AnimState giveState = new AnimState("give");
    private final AnimState snoringState = new AnimState("snoring");
    private final int maxRage = 3;
    /**
     * Starts at maxRage, 3; onStaminaDepleted takes one away and resetRage sets it back to 3.
     */
    private final EncodedCounter rageCounter = new EncodedCounter(maxRage);
    /**
     * Skin names in heroType order; getSkinName indexes it directly and isColdResistantSkin
     * matches entries by name.
     */
    private final String[] characterNames = new String[]{"normal", "scout", "beach", "kancil", "red", "metal", "bat", "gembel", "miner",
            "adventurer", "assassin"};
    /**
     * Prefix for voice sound keys; it is private and never reassigned here, so voice keys are the
     * bare names.
     */
    private String voicePrefix = "";
    /**
     * Both trails are single images reused for every swing; showWeaponTrail adds the chosen one
     * and removes it 0.1 s later.
     */
    private final Image weaponTrail = ImageFactory.atlasImage(Atlases.levelAtlas, "weapon_trail");
    private final Image weaponTrail2 = ImageFactory.atlasImage(Atlases.levelAtlas, "weapon_trail2");
    /**
     * Equipment added by addWeapon and searched by hasWeaponType; a Slingshot also shows its hand
     * attachment.
     */
    private final Array weapons = new Array<>();
    /**
     * Enemies between 110 and 320 px away found by findSuperTargets; hitJumpTargets strikes them
     * 0.3 s after a super attack starts.
     */
    private final Array jumpTargets = new Array<>();
    private final Array reservedActors = new Array<>();
    private final float maxFallSpeed = 600.0F;
    /**
     * Scratch vector overwritten by act, updateAim, updateLanternPosition and onLanded; never keep
     * it across calls.
     */
    private final Vector2 tmpVector = new Vector2();
    /**
     * Copied from the velocity at the end of each update, so the next update can tell when upward
     * speed turned downward.
     */
    private final Vector2 lastVelocity = new Vector2();
    /**
     * Enemies within 600 px (360000 is 600 squared) added by addNearbyEnemy; shouldRunBack and the
     * cull in update prune it.
     */
    private final Array nearbyTargets = new Array<>();
    /**
     * Aim direction copied from setSlinging; act turns the hero and neck toward it.
     */
    private Vector2 slingshotDir = new Vector2();
    /**
     * Active powerups; canUseSkill scans it by type and update advances and expires them.
     */
    private final Array powerups = new Array<>();
    /**
     * False while carrying; canIdleBoring refuses while it is false.
     */
    private boolean canCarry = true;
    private final SkeletonBone neckBone;
    private final Bone rightHandBone;
    private IkConstraint handConstraint;
    /**
     * Bone the held item and attached actor are placed from, 13 px along its rotation.
     */
    private final Bone aimBone;

    /**
     * The order matters: the transition table and the SpineActor must exist before setHeroType,
     * the cosmetics and the listeners use them, and setState(idleState) at the end runs idle's
     * enter listener.
     */
    public Hero() {
        // Standing body size; resetBodySize, restoreNormalSize and stopCrawling restore the same
        // three values, so change them together.
        setBodySize(35.0F, 90.0F, 45.0F);
        // Normal run speed; the run, attack-run and bounced exit listeners put it back to 400
        // after the lower speeds those states set.
        maxSpeed = 400.0F;
        // Each addTransition registers, on the state it is called on, a state that may follow it;
        // the calls are grouped by feature: attacks, slip, brake, dodge, bounce, look, throw, sit,
        // shock, stomp, laser, knife, ward, dive, fart and energize.
        runState.addTransition(attackRunState);
        jumpState.addTransition(attackJumpState);
        attackState.addTransition(attackRunState);
        runState.addTransition(slipState);
        attackRunState.addTransition(slipState);
        landingState.addTransition(slipState);
        jumpState.addTransition(slipState);
        attackJumpState.addTransition(attackDownState);
        runState.addTransition(brakeState);
        idleState.addTransition(dodgeState);
        runState.addTransition(dodgeState);
        brakeState.addTransition(attackState);
        idleState.addTransition(attackSuccessState);
        runState.addTransition(attackSuccessState);
        attackState.addTransition(bouncedState);
        attackRunState.addTransition(bouncedState);
        bouncedState.addTransition(jumpState);
        idleState.addTransition(lookState);
        lookState.addTransition(jumpState);
        lookState.addTransition(attackState);
        lookState.addTransition(runState);
        idleState.addTransition(throwState);
        runState.addTransition(throwState);
        jumpState.addTransition(throwJumpState);
        throwJumpState.addTransition(landingState);
        throwJumpState.addTransition(slipState);
        bouncedAirState.addTransition(landingState);
        idleState.addTransition(sitState);
        sitState.addTransition(runState);
        idleState.addTransition(shockState);
        runState.addTransition(shockState);
        jumpState.addTransition(stompState);
        idleState.addTransition(laserState);
        runState.addTransition(laserState);
        jumpState.addTransition(laserJumpState);
        laserJumpState.addTransition(landingState);
        idleState.addTransition(throwKnifeState);
        runState.addTransition(throwKnifeState);
        jumpState.addTransition(throwKnifeJumpState);
        throwKnifeJumpState.addTransition(landingState);
        throwKnifeJumpState.addTransition(slipState);
        brakeState.addTransition(wardState);
        dodgeState.addTransition(wardState);
        attackRunState.addTransition(wardState);
        attackJumpState.addTransition(wardAirState);
        stompState.addTransition(wardAirState);
        diveMoveState.addTransition(diveAttackState);
        idleState.addTransition(fartState);
        runState.addTransition(fartState);
        idleState.addTransition(weaponEnergizeState);
        runState.addTransition(weaponEnergizeState);
        landingState.addTransition(weaponEnergizeState);

        // The skeleton starts with the "benjol" and "cape" attachments hidden; showBump shows the
        // first and setHeroType sets the cape per type.
        animation = new SpineActor(Atlases.levelAtlas, AssetFiles.resolveFile("anim/hero.skel"));
        animation.getSkeleton().setAttachment("benjol", null);
        animation.getSkeleton().setAttachment("cape", null);
        neckBone = animation.findBone("bone2");
        // weaponAttach, shieldAttach and headBone are fields of the parent class; the shield uses
        // the same bone as the right hand.
        weaponAttach = animation.findBone("weapon_bone");
        rightHandBone = animation.findBone("right_hand_bone");
        shieldAttach = rightHandBone;
        headBone = animation.findBone("bone_head");
        // The hand slot stays empty until addWeapon equips a Slingshot.
        animation.getSkeleton().setAttachment("hand_slot", null);
        // Cosmetics come from GamePrefs; setHat is safe to call here because its laser-glasses
        // check sees a null laserTarget during construction.
        setHeroType(GamePrefs.getInstance().getHeroType());
        setHat(Hat.forId(GamePrefs.getInstance().getSelectedHatId()));
        setGlasses(Glasses.forId(GamePrefs.getInstance().getSelectedGlassesId()));
        setLongNose(GamePrefs.getInstance().hasLongNose());
        // Keeps the IK constraint named "right_hand"; the skeleton must have one, because
        // setLanternLit(false, …) calls setMix on it without a null check.
        Iterator iterator = animation.getSkeleton().getIkConstraints().iterator();
        while (iterator.hasNext()) {
            IkConstraint constraint = (IkConstraint) iterator.next();
            if (constraint.getData().getName().equals("right_hand")) {
                handConstraint = constraint;
            }
        }
        gravityDelay = 0.033F;
        boolean debugEnabled = GameSettings.debugEnabled;
        aimBone = animation.getSkeleton().findBone("bone4");
        // Spine events keyed in the clips drive gameplay timing: footstep sounds, the swing sound,
        // the weapon trail, throws, the laser start and stop, snores, itch and energize.
        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String action) {
                if (action.equals("step")) {
                    // Step sound by surface: water when in a water body, mud for terrainType 1
                    // (which also fires EVENT_MUD_STEP), else plain.
                    if (Hero.this.getWaterBody() != null) {
                        SoundManager.getInstance().play("hero_step_water");
                    } else if (Hero.this.terrainType == 1) {
                        SoundManager.getInstance().play("hero_step_mud");
                        Hero.this.fireEvent(CharacterActor.EVENT_MUD_STEP);
                    } else {
                        SoundManager.getInstance().play("hero_step");
                    }
                } else if (action.equals("foot_step")) {
                    Hero.this.fireEvent(CharacterActor.EVENT_FOOT_STEP);
                } else if (!action.equals("jump") && !action.equals("pant")) {
                    if (action.equals("attack")) {
                        Weapon equippedWeapon = Hero.this.equippedWeapon;
                        if (equippedWeapon != null) {
                            equippedWeapon.getEffect().playSwing();
                        }
                    } else if (action.equals("trail")) {
                        // The super attack hands its trail to listeners through
                        // EVENT_SPECIAL_TRAIL; every other clip gets the local trail image.
                        if (Hero.this.animation.getCurrentAnimationName().equals("attack_super")) {
                            Hero.this.startSpecialTrail();
                        } else {
                            Hero.this.showWeaponTrail();
                        }
                    } else if (action.equals("fart")) {
                        Hero.this.fireEvent(Hero.EVENT_FART);
                    } else if (action.equals("sneeze")) {
                        Hero.this.fireEvent(Hero.EVENT_SNEEZE);
                    } else if (action.equals("haha")) {
                        SoundManager.getInstance().play(Hero.this.voicePrefix + "hr_laugh_2");
                    } else if (action.equals("hihi")) {
                        SoundManager.getInstance().play(Hero.this.voicePrefix + "hr_laugh_1");
                    } else if (action.equals("throw")) {
                        // A "throw" event with no pending projectile does nothing; otherwise the
                        // projectile is aimed from the hero, announced, and the field cleared so
                        // it cannot be thrown twice.
                        if (Hero.this.pendingThrowable != null) {
                            Hero.this.pendingThrowable.setTarget(Hero.this);
                            Hero.this.fireEvent(Hero.EVENT_THROW, new BaseScreen.ScreenData(Hero.this.pendingThrowable));
                            Hero.this.pendingThrowable = null;
                        }
                    } else if (action.equals("snore1")) {
                        SoundManager.getInstance().getParent().play("snoring1.ogg");
                    } else if (action.equals("snore2")) {
                        SoundManager.getInstance().getParent().play("snoring2.ogg");
                    } else if (action.equals("laser")) {
                        // The beam's life follows the clip: "laser" creates it and "laser_stop"
                        // removes it.
                        Hero.this.spawnLaser();
                    } else if (action.equals("laser_stop")) {
                        Hero.this.stopLaser();
                    } else if (action.equals("throw_knife")) {
                        Hero.this.fireEvent(Hero.EVENT_THROW_KNIFE);
                    } else if (action.equals("itch")) {
                        Hero.this.fireEvent(Hero.EVENT_ITCH, new BaseScreen.ScreenData(0));
                    } else if (action.equals("itch2")) {
                        Hero.this.fireEvent(Hero.EVENT_ITCH, new BaseScreen.ScreenData(1));
                    } else if (action.equals("energize")) {
                        Hero.this.fireEvent(Hero.EVENT_ENERGIZE);
                        SoundManager.getInstance().play("explosion");
                    }
                }
            }
        });
        // Shifts the skeleton down so its feet meet the body bottom; crawling uses -3 and small
        // size -8.
        animation.setY(-18.0F);
        addActor(animation);
        // Enter listeners receive the variant index passed with the state change, for example idle
        // index 1 is the bored idle and attack index 2 is the super attack.
        idleState.setEnterListener(index -> playIdleAnim(index));
        runState.setEnterListener(index -> playRunAnim(index));
        // Run, attack-run and bounced lower maxSpeed, so each restores 400 on exit.
        runState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Hero.this.maxSpeed = 400.0F;
            }
        });
        attackState.setEnterListener(index -> playAttackAnim(index));
        attackedState.setEnterListener(index -> playHurtAnim(index));
        dyingState.setEnterListener(index -> playDeathAnim(index));
        attackJumpState.setEnterListener(index -> playJumpAttackAnim(index));
        attackRunState.setEnterListener(index -> playAttackRunAnim(index));
        attackRunState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Hero.this.maxSpeed = 400.0F;
            }
        });
        landingState.setEnterListener(index -> playLandAnim(index));
        jumpState.setEnterListener(index -> playJumpAnim(index));
        slipState.setEnterListener(index -> playSlipAnim(index));
        // playSlipAnim zeroes friction and drag; leaving the slip must restore them or the hero
        // keeps sliding.
        slipState.setExitListener(() -> resetPhysics());
        // Glued and sanded share the looping "glued" clip; sanded also stops the hero dead.
        gluedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimation("glued", true, 1.0F);
            }
        });
        sandedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimation("glued", true, 1.0F);
                Hero.this.setVelocity(0.0F, 0.0F);
                Hero.this.setMoveDirection(0.0F);
            }
        });
        celebrateState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                SoundManager.getInstance().play(Hero.this.voicePrefix + "hr_happy");
                Hero.this.setMoveDirection(0.0F);
                Hero.this.animation.setAnimationWithListener("celebrate1", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        finishState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimation("finish", false, 1.0F);
            }
        });
        brakeState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                // Brake plays at double speed and returns to idle when done.
                Hero.this.animation.setAnimationWithListener("brake", false, 2.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        attackDownState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                // The empty completion leaves the hero in attackDownState after the clip; onLanded
                // schedules endAttackDown 0.5 s after touching down.
                Hero.this.animation.setAnimationWithListener("attack_jump_down", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                    }
                });
                Weapon equippedWeapon = Hero.this.equippedWeapon;
                if (equippedWeapon != null) {
                    equippedWeapon.getEffect().playDownSwing();
                }
            }
        });
        attackSuccessState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setMoveDirection(0.0F);
                Hero.this.animation.setAnimationWithListener("attack_success", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        fartState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setVelocity(0.0F, 0.0F);
                Hero.this.setMoveDirection(0.0F);
                Hero.this.animation.setAnimationWithListener("fart", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        dodgeState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setMoveDirection(0.0F);
                Hero.this.setMoveDirection(0.0F);
                Hero.this.animation.setAnimationWithListener("dodge", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        // While bounced the hero walks slowly away from his facing: facing right (scaleX > 0) he
        // moves left at up to 100 px/s.
        bouncedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.maxSpeed = 100.0F;
                Hero.this.setMoveDirection(0.0F);
                if (Hero.this.getScaleX() > 0.0F) {
                    Hero.this.setMoveDirection(-1.0F);
                } else {
                    Hero.this.setMoveDirection(1.0F);
                }
                Hero.this.animation.setAnimationWithListener("bounced", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        bouncedState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Hero.this.setMoveDirection(0.0F);
                Hero.this.setMoveDirection(0.0F);
                Hero.this.maxSpeed = 400.0F;
            }
        });
        bouncedAirState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setMoveDirection(0.0F);
                Hero.this.animation.setAnimationWithListener("bounced_jump", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.jumpState, true);
                    }
                });
            }
        });
        // The ward clip is "ward_up" for index 1, and on completion it returns to idle only on the
        // ground; the 3 s tween ends the ward even if the clip finished in the air, but only if
        // the hero is still warding.
        wardState.setEnterListener(new AnimState.EnterListener() {
            private void returnToIdle() {
                if (Hero.this.state == Hero.this.wardState) {
                    Hero.this.setState(Hero.this.idleState, true);
                }
            }

            @Override
            public void onEnter(int index) {
                Hero.this.setGuarding(true);
                Hero.this.setMoveDirection(0.0F);
                String wardAnim = index == 1 ? "ward_up" : "ward";
                Hero.this.animation.setAnimationWithListener(wardAnim, false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        if (!Hero.this.isAirborne()) {
                            Hero.this.setState(Hero.this.idleState, true);
                        }
                    }
                });
                Hero.this.scheduler.addTween(3.0F, 1134, () -> returnToIdle());
            }
        });
        wardState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Hero.this.setMoveDirection(0.0F);
                Hero.this.setGuarding(false);
            }
        });
        // No completion listener: the air ward ends only through the 3 s tween or another state
        // change such as landing.
        wardAirState.setEnterListener(new AnimState.EnterListener() {
            private void returnToIdle() {
                if (Hero.this.state == Hero.this.wardAirState) {
                    Hero.this.setState(Hero.this.idleState, true);
                }
            }

            @Override
            public void onEnter(int index) {
                Hero.this.setGuarding(true);
                Hero.this.setMoveDirection(0.0F);
                Hero.this.animation.setAnimation("ward_jump", false, 1.0F);
                Hero.this.scheduler.addTween(3.0F, 112, () -> returnToIdle());
            }
        });
        wardAirState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Hero.this.setGuarding(false);
            }
        });
        sneezeState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setVelocity(0.0F, 0.0F);
                Hero.this.setMoveDirection(0.0F);
                SoundManager.getInstance().play("sneeze");
                Hero.this.animation.setAnimationWithListener("sneeze", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        dizzyState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimation("dizzy", true, 1.0F);
            }
        });
        // Tickling freezes time scale so the body stops while the clip loops; the exit listener
        // restores time scale 1 and stops the laugh.
        tickleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setMoveDirection(0.0F);
                Hero.this.setVelocity(0.0F, 0.0F);
                Hero.this.setTimeScale(0.0F);
                SoundManager.getInstance().play(Hero.this.voicePrefix + "hr_laugh_3");
                Hero.this.animation.setAnimation("geli", true, 1.0F);
            }
        });
        tickleState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                SoundManager.getInstance().stop("hr_laugh_3");
                Hero.this.setTimeScale(1.0F);
            }
        });
        tiredState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setMoveDirection(0.0F);
                Hero.this.animation.setAnimation("tired", true, 1.0F);
            }
        });
        lookState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimationWithListener("tengok", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        throwState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setMoveDirection(0.0F);
                SoundManager.getInstance().play(Hero.this.voicePrefix + "hr_attack");
                Hero.this.animation.setAnimationWithListener("throw", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        throwJumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                SoundManager.getInstance().play(Hero.this.voicePrefix + "hr_attack");
                Hero.this.animation.setAnimationWithListener("throw_jump", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.jumpState, true);
                    }
                });
            }
        });
        // Plays "sit" once and then loops "sit2"; update regenerates stamina while in this state.
        sitState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimationWithListener("sit", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.animation.setAnimation("sit2", true, 1.0F);
                    }
                });
                Hero.this.fireEvent(Hero.EVENT_SIT);
            }
        });
        sitState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Hero.this.fireEvent(Hero.EVENT_STAND);
            }
        });
        // The weapon slot is made transparent so the drink prop is the only thing in hand; the
        // exit listener makes it opaque again.
        drinkState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Bone weaponAttach = Hero.this.weaponAttach;
                if (weaponAttach != null) {
                    weaponAttach.getSkeleton().findSlot("weapon_slot").getColor().a = 0.0F;
                }
                Hero.this.setMoveDirection(0.0F);
                Hero.this.setMoveDirection(0.0F);
                if (Hero.this.heldItemImage != null) {
                    // Scale and size are both set to 0.75, so a 40 by 40 prop becomes 30 by 30
                    // drawn at 0.75 scale; the centred origin lets act rotate it around its
                    // middle.
                    Hero.this.heldItemImage.setScale(0.75F);
                    Hero.this.heldItemImage.setSize(Hero.this.heldItemImage.getWidth() * 0.75F, Hero.this.heldItemImage.getHeight() * 0.75F);
                    Hero.this.heldItemImage.setOrigin(Hero.this.heldItemImage.getWidth() / 2.0F, Hero.this.heldItemImage.getHeight() / 2.0F);
                    Hero hero = Hero.this;
                    hero.addActor(hero.heldItemImage);
                }
                Hero.this.animation.setAnimationWithListener("drink", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                        SoundManager.getInstance().play("powerup");
                    }
                });
            }
        });
        drinkState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Bone weaponAttach = Hero.this.weaponAttach;
                if (weaponAttach != null) {
                    weaponAttach.getSkeleton().findSlot("weapon_slot").getColor().a = 1.0F;
                }
                if (Hero.this.heldItemImage != null) {
                    Hero.this.heldItemImage.remove();
                    Hero.this.heldItemImage = null;
                }
            }
        });
        shockState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setMoveDirection(0.0F);
                Hero.this.setMoveDirection(0.0F);
                Hero.this.animation.setAnimationWithListener("shock", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        stompState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimationWithListener("stomp", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.jumpState, true);
                    }
                });
            }
        });
        grabbedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimation("grabbed", true, 1.0F);
            }
        });
        // While flying from a slam the hero neither collides nor slows down; onLanded handles the
        // impact and the exit listener restores drag 0.05 and collision.
        slammedState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setCollidable(false);
                Hero.this.drag = 0.0F;
                Hero.this.animation.setAnimation("slammed", true, 1.0F);
            }
        });
        slammedState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Hero.this.drag = 0.05F;
                Hero.this.setCollidable(true);
            }
        });
        laserState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setMoveDirection(0.0F);
                Hero.this.animation.setAnimationWithListener("attack_laser", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        laserState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                // hasLaserGlasses is tested first, so the cast to LaserTarget only happens with a
                // non-null target; an empty one is dropped when the laser clip ends.
                if (Hero.this.hasLaserGlasses() && ((LaserTarget) Hero.this.getLaserTarget()).getAmmo() <= 0) {
                    Hero.this.setLaserTarget(null);
                }
            }
        });
        laserJumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimationWithListener("jump_attack_laser", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.jumpState, true);
                    }
                });
            }
        });
        laserJumpState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                if (Hero.this.hasLaserGlasses() && ((LaserTarget) Hero.this.getLaserTarget()).getAmmo() <= 0) {
                    Hero.this.setLaserTarget(null);
                }
            }
        });
        burntState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                SoundManager.getInstance().play(Hero.this.voicePrefix + "hr_trapped");
                Hero.this.animation.setAnimation("burnt", true, 1.0F);
                Hero.this.fireEvent(Hero.EVENT_BURN);
            }
        });
        burntState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Hero.this.fireEvent(Hero.EVENT_BURN_END);
            }
        });
        burntEndState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimationWithListener("burnt_end", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setMoveDirection(0.0F);
                        Hero.this.setMoveDirection(0.0F);
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
                Hero.this.fireEvent(Hero.EVENT_BURN_RECOVER);
            }
        });
        burntEndState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Hero.this.fireEvent(Hero.EVENT_BURN_RECOVER_END);
            }
        });
        sitFireState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setMoveDirection(0.0F);
                Hero.this.setMoveDirection(0.0F);
                Hero.this.animation.setAnimationWithListener("sit_fire", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        throwKnifeState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setMoveDirection(0.0F);
                SoundManager.getInstance().play(Hero.this.voicePrefix + "hr_attack_air");
                Hero.this.animation.setAnimationWithListener("throw_knife", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        throwKnifeState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
            }
        });
        throwKnifeJumpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                SoundManager.getInstance().play(Hero.this.voicePrefix + "hr_attack_air");
                Hero.this.animation.setAnimationWithListener("throw_knife_jump", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.jumpState, true);
                    }
                });
            }
        });
        // Builds a lamp prop centred on its origin, mirrored and tilted by -20 degrees, held for
        // at most 3 s; leaving the state earlier removes it through removeAttached.
        rubState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setMoveDirection(0.0F);
                Hero.this.setMoveDirection(0.0F);
                Group lamp = new Group();
                Actor lampImage = ImageFactory.atlasImage(Atlases.levelAtlas, "m_lamp");
                lamp.addActor(lampImage);
                lampImage.setOrigin(1);
                lampImage.setRotation(-20.0F);
                lampImage.setScaleX(-1.0F);
                lampImage.setX(-lampImage.getWidth() / 2.0F + 10.0F);
                lampImage.setY(-lampImage.getHeight() / 2.0F - 10.0F);
                Hero.this.attachActor(lamp, 3.0F);
                Hero.this.animation.setAnimationWithListener("rub", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        rubState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Hero.this.removeAttached();
            }
        });
        helmingState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setMoveDirection(0.0F);
                Hero.this.setMoveDirection(0.0F);
                // Air or ground clip is chosen on entry, and the follow-on state is chosen again
                // on completion, since the hero may have landed meanwhile.
                String helmAnim = Hero.this.isAirborne() ? "helming_air" : "helming";
                Hero.this.animation.setAnimationWithListener(helmAnim, false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        if (Hero.this.isAirborne()) {
                            Hero.this.setState(Hero.this.jumpState, true);
                        } else {
                            Hero.this.setState(Hero.this.idleState, true);
                        }
                    }
                });
            }
        });
        slingshotLaunchState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                // The held slingshot in hand_slot is hidden during the launch clip; on completion
                // the follow-on is dive move, jump or idle, in that priority.
                Hero.this.animation.getSkeleton().findSlot("hand_slot").getColor().a = 0.0F;
                String launchAnim = Hero.this.isAirborne() ? "slingshot_launch_air" : "slingshot_launch";
                Hero.this.animation.setAnimationWithListener(launchAnim, false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        if (Hero.this.isDiving()) {
                            Hero.this.setState(Hero.this.diveMoveState, true);
                        } else if (Hero.this.isAirborne()) {
                            Hero.this.setState(Hero.this.jumpState, true);
                        } else {
                            Hero.this.setState(Hero.this.idleState, true);
                        }
                    }
                });
            }
        });
        slingshotLaunchState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Hero.this.animation.getSkeleton().findSlot("hand_slot").getColor().a = 1.0F;
            }
        });
        drowningState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setMoveDirection(0.0F);
                Hero.this.setMoveDirection(0.0F);
                String drownAnim = Hero.this.isDiving() ? "dive_drown" : "drown";
                Hero.this.animation.setAnimation(drownAnim, true, 1.0F);
            }
        });
        diveMoveState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimation("dive_move", true, 1.0F);
            }
        });
        diveAttackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimationWithListener("dive_attack", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.diveMoveState, true);
                    }
                });
            }
        });
        passState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                // A 99999 s control lock keeps isRecovering true for the rest of the level, so
                // canAct and jumpWithSpeed refuse.
                Hero.this.setControlLock(99999.0F);
                Hero.this.animation.setAnimation("pass", false, 1.0F);
            }
        });
        pass2State.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.setControlLock(99999.0F);
                // pass2 plays the same "pass" clip, then walks off proudly; setHoldPrevious is
                // applied to the returned track entry.
                Hero.this.animation.setAnimationWithListener("pass", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.walkProudState, true);
                    }
                }).setHoldPrevious(true);
            }
        });
        walkProudState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                // Walks right at 20 px/s under a long control lock and starts the music, not
                // looping.
                Hero.this.setControlLock(9999.0F);
                Hero.this.animation.setAnimation("walk_proud", true, 1.0F);
                Hero.this.maxSpeed = 20.0F;
                Hero.this.setMoveDirection(1.0F);
                GameHolder.game.playMusic("NU.ogg", false);
            }
        });
        itchState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimationWithListener("itch", false, 1.5F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
                // The 10 s lock is cut to 0 by the exit listener, so in effect it lasts only as
                // long as the clip, which plays at 1.5 speed.
                Hero.this.lockMovement(10.0F);
                SoundManager.getInstance().play("hr_trapped");
            }
        });
        itchState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Hero.this.lockMovement(0.0F);
            }
        });
        danceState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimation("dance", true, 1.0F);
            }
        });
        weaponUpState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimationWithListener("weapon_up", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        giveState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimationWithListener("give", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
            }
        });
        weaponEnergizeState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimationWithListener("weapon_energize", false, 1.0F, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        Hero.this.setState(Hero.this.idleState, true);
                    }
                });
                // Movement and global cooldown are held for 1.3 s; the exit listener replaces what
                // remains with 0.01 s, so the lock ends on the next update.
                Hero.this.setMoveDirection(0.0F);
                Hero.this.setMoveDirection(0.0F);
                Hero.this.lockMovement(1.3F);
                Hero.this.setGlobalCooldown(1.3F);
            }
        });
        weaponEnergizeState.setExitListener(new AnimState.ExitListener() {
            @Override
            public void onExit() {
                Hero.this.lockMovement(0.01F);
            }
        });
        snoringState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int index) {
                Hero.this.animation.setAnimation("snoring", true, 1.0F);
            }
        });
        // Equipment id 9 enables diving; updateDiveAbility repeats the same check later.
        if (Inventory.getInstance().hasEquipment(9)) {
            canDive = true;
        }
        setState(idleState, true);
        setMaxStamina(5.0F);
    }

    /**
     * Returns the first active powerup of the given type, or null.
     */
    private Powerup findPowerup(int type) {
        Iterator iterator = powerups.iterator();
        while (iterator.hasNext()) {
            Powerup powerup = (Powerup) iterator.next();
            if (powerup.getType() == type) {
                return powerup;
            }
        }
        return null;
    }

    /**
     * Re-entering idle while idle makes the enter listener pick the clip again, for example to
     * drop "idle_cold" once a cold starts or ends.
     */
    private void refreshIdle() {
        if (state == idleState) {
            setState(idleState, true);
        }
    }

    /**
     * Called 10 s after startDance; it also clears the 9999 s movement lock that startDance set.
     */
    private void endDance() {
        if (state == danceState) {
            setState(idleState, true);
            lockMovement(0.0F);
        }
    }

    /**
     * Runs 0.2 s after gluing and speaks only if the hero is still glued then.
     */
    private void playGluedVoice() {
        if (state == gluedState) {
            SoundManager.getInstance().play(voicePrefix + "hr_trapped");
        }
    }

    /**
     * The 60 px crawl body keeps the same bottom: with the bottom at 100 the centre goes to 100 +
     * 60 / 2 = 130; re-entering run makes playRunAnim choose "crawl".
     */
    private void startCrawling() {
        crawling = true;
        float bottom = getBottom();
        setBodySize(35.0F, 60.0F, 45.0F);
        setY(bottom + getHeight() / 2.0F);
        animation.setY(-3.0F);
        if (state == runState) {
            setState(runState, true);
        }
        fireEvent(CharacterActor.EVENT_SIZE_CHANGED);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if heroType is outside 0 to 10.
     */
    private String getSkinName() {
        return characterNames[heroType];
    }

    private void playGlueVoice() {
        if (state == gluedState) {
            SoundManager.getInstance().play(voicePrefix + "hr_trapped");
        }
    }

    /**
     * The beam is added to the world, not to the hero, one layer above him; act moves and rotates
     * it each frame.
     */
    private void spawnLaser() {
        if (laserBeam != null) {
            return;
        }
        laserBeam = new LaserBeam(0);
        laserBeam.setTarget(this);
        getWorld().addActor(laserBeam);
        laserBeam.setZIndex(getZIndex() + 1);
        laserBeam.setTarget(this);
    }

    /**
     * setLanternLit adds the lantern hidden and calls this 0.05 s later, by which time act has
     * placed it at the hand.
     */
    private void showLantern() {
        Actor lanternGroup = lantern;
        if (lanternGroup != null) {
            lanternGroup.setVisible(true);
        }
    }

    /**
     * Sits only if still idle and the seat is close: a seat at x 110 with the hero at 100 gives dx
     * 10 and |10 + 6| = 16 < 20, so he sits. He turns toward direction and slides over 0.3 s to 6
     * px past the seat's x on that side; sitScheduled is cleared either way.
     */
    private void sitOn(GameActor seat, int direction) {
        float dx = seat.getX() - getX();
        float offset = 6.0F;
        if (Math.abs(dx + 6.0F) < 20.0F && state == idleState) {
            if (direction > 0) {
                setScaleX(1.0F);
            } else {
                setScaleX(-1.0F);
                offset = -6.0F;
            }
            setStateNoForce(sitState);
            addAction(Actions.moveTo(seat.getX() + offset, getY(), 0.3F));
        }
        sitScheduled = false;
    }

    /**
     * A burn that ends on the ground plays the recovery clip; ending in the air goes straight to
     * idle.
     */
    private void endBurn() {
        setMoveDirection(0.0F);
        if (!isFalling()) {
            setState(burntEndState, true);
        } else {
            setState(idleState, true);
        }
        burnTimer = 0.0F;
    }

    /**
     * Gate for attacks, throws, laser and energize: refused while recovering, slinging,
     * action-locked, crawling, stuck, sitting or carrying.
     */
    private boolean canAct() {
        if (isRecovering()) {
            return false;
        }
        if (slinging) {
            return false;
        }
        if (actionLock > 0.0F) {
            return false;
        }
        if (isCrawling()) {
            return false;
        }
        if (isStuck()) {
            return false;
        }
        if (state == sitState) {
            return false;
        }
        return carriedActor == null;
    }

    private void onSlipTimeout() {
        endSlip();
    }

    /**
     * Clears laserBeam at once so spawnLaser can make a new beam, drops an empty laser target, and
     * calls destroy on the old beam instance again 0.91 s later.
     */
    private void stopLaser() {
        GameActor beam = laserBeam;
        if (beam == null) {
            return;
        }
        beam.destroy();
        LaserBeam stoppedBeam = laserBeam;
        laserBeam = null;
        if (hasLaserGlasses() && ((LaserTarget) getLaserTarget()).getAmmo() <= 0) {
            setLaserTarget(null);
        }
        scheduler.addOneShot(0.91F, () -> finishLaser(stoppedBeam));
    }

    private static void finishLaser(LaserBeam beam) {
        beam.destroy();
    }

    /**
     * The bored idle is allowed only when standing still in idle, able to carry, not crawling,
     * slinging or in the dark, with no nearby enemies and none left in the level; the world must
     * be a LevelScreen.
     */
    private boolean canIdleBoring() {
        if (!canCarry) {
            return false;
        }
        if (state != idleState) {
            return false;
        }
        if (getNearbyEnemies().size > 0) {
            return false;
        }
        if (getVelocityX() != 0.0F) {
            return false;
        }
        if (getVelocityY() != 0.0F) {
            return false;
        }
        if (isInDark()) {
            return false;
        }
        if (isCrawling()) {
            return false;
        }
        if (slinging) {
            return false;
        }
        return ((LevelScreen) getWorld()).getEnemies().size == 0;
    }

    private void fireIdleEvent() {
        fireEvent(EVENT_IDLE);
    }

    private boolean isCold() {
        return coldTimer > 0.0F;
    }

    /**
     * True for an enemy in front within 170 px whose bottom is within 2 px of the hero's, that is
     * on the same floor.
     */
    private boolean hasEnemyAhead() {
        Array enemies = nearbyTargets;
        if (enemies.size == 0) {
            return false;
        }
        Iterator iterator = enemies.iterator();
        while (iterator.hasNext()) {
            BaseEnemy enemy = (BaseEnemy) iterator.next();
            float dx = enemy.getX() - getX();
            if ((getScaleX() > 0.0F && dx > 0.0F || getScaleX() < 0.0F && dx < 0.0F) && Math.abs(dx) < 170.0F
                    && Math.abs(enemy.getBottom() - getBottom()) < 2.0F) {
                return true;
            }
        }
        return false;
    }

    /**
     * Kunti and mole enemies are skipped; true for any other target behind the hero's facing
     * within 320 px.
     */
    private boolean hasEnemyBehind() {
        Iterator iterator = nearbyTargets.iterator();
        while (iterator.hasNext()) {
            Actor actor = (GameActor) iterator.next();
            if (actor instanceof KuntiEnemy || actor instanceof MoleEnemy) {
                continue;
            }
            float dx = actor.getX() - getX();
            float scaleX = getScaleX();
            if (scaleX > 0.0F && dx < 0.0F ? Math.abs(dx) < 320.0F
                    : getScaleX() < 0.0F && dx > 0.0F && Math.abs(dx) < 320.0F) {
                return true;
            }
        }
        return false;
    }

    /**
     * replaced is true when another powerup displaces this one, which skips the fart that follows
     * a timed powerup ending on its own 1 s later.
     */
    private void removePowerup(Powerup powerup, boolean replaced) {
        powerups.removeValue(powerup, true);
        fireEvent(EVENT_POWERUP_REMOVED, new BaseScreen.ScreenData(powerup));
        if (state == idleState) {
            setState(idleState, true);
        }
        if (!replaced && powerup instanceof TimedPowerup) {
            scheduler.addOneShot(1.0F, () -> fartAfterPowerup());
        }
    }

    private void updateLanternScale() {
        if (isSmall()) {
            lantern.setScale(0.4F);
        } else {
            lantern.setScale(1.0F);
        }
    }

    /**
     * The trail sits lower for the jump attack and further back for the run attack; all offsets
     * are multiplied by sizeScale, and the image is removed after 0.1 s.
     */
    private void showWeaponTrail() {
        AnimState current = state;
        Image trail;
        if (current == attackJumpState) {
            trail = weaponTrail2;
            trail.setY(sizeScale * -50.0F);
        } else if (current == attackRunState) {
            trail = weaponTrail;
            trail.setX(sizeScale * -10.0F);
            trail.setY(sizeScale * -30.0F);
        } else {
            trail = weaponTrail;
            trail.setY(sizeScale * -30.0F);
        }
        trail.setScale(1.0F);
        Weapon equippedWeapon = getEquippedWeapon();
        if (equippedWeapon != null && equippedWeapon.getLength() > 70.0F) {
            trail.setScale(1.4F);
        }
        addActor(trail);
        trail.setScale(sizeScale);
        Image shownTrail = trail;
        scheduler.addOneShot(0.1F, () -> removeImage(shownTrail));
    }

    private void startSpecialTrail() {
        fireEvent(EVENT_SPECIAL_TRAIL);
    }

    // 1 when a single close enemy in front can be finished off
    private int getAttackVariant() {
        // With no nearby targets the answer is 0 straight away; otherwise getEquippedWeapon must
        // be non-null, and only weapon type 1 can give variant 1.
        if (nearbyTargets.size == 0) {
            return 0;
        }
        if (getEquippedWeapon().getType() == 1) {
            Iterator iterator = nearbyTargets.iterator();
            float minDist1 = 1000.0F;
            BaseEnemy nearest1 = null;
            BaseEnemy nearest2 = null;
            float minDist2 = 1000.0F;
            while (iterator.hasNext()) {
                BaseEnemy enemy = (BaseEnemy) iterator.next();
                // Keeps the two horizontally closest enemies within 100 px vertically; for
                // distances 150, 60 and 90 it ends with nearest1 at 60 and nearest2 at 90.
                if (Math.abs(enemy.getBottom() - getBottom()) < 100.0F) {
                    if (nearest1 == null) {
                        minDist1 = Math.abs(enemy.getX() - getX());
                        nearest1 = enemy;
                        continue;
                    }
                    if (nearest2 == null) {
                        minDist2 = Math.abs(enemy.getX() - getX());
                        if (minDist2 < minDist1) {
                            nearest2 = nearest1;
                            nearest1 = enemy;
                            float swap = minDist2;
                            minDist2 = minDist1;
                            minDist1 = swap;
                            continue;
                        }
                        nearest2 = enemy;
                        continue;
                    }
                    float dist = Math.abs(enemy.getX() - getX());
                    if (dist < minDist2) {
                        nearest2 = enemy;
                        minDist2 = dist;
                    }
                    if (minDist2 < minDist1) {
                        float swap = minDist2;
                        minDist2 = minDist1;
                        minDist1 = swap;
                        BaseEnemy swapEnemy = nearest2;
                        nearest2 = nearest1;
                        nearest1 = swapEnemy;
                    }
                }
            }
            // Variant 1 needs the nearest enemy under 110 px away in front, level within 3 px,
            // alive, at 1 stamina or less and below full ratio, and no second enemy within 200 px.
            if (nearest1 != null && minDist1 < 110.0F
                    && (nearest1.getX() > getX() && getScaleX() > 0.0F || nearest1.getX() < getX() && getScaleX() < 0.0F)) {
                float dy = getBottom() - nearest1.getBottom();
                if (!nearest1.isDead() && Math.abs(dy) < 3.0F && nearest1.getStamina() <= 1.0F && nearest1.getStaminaRatio() < 1.0F
                        && (nearest2 == null || Math.abs(nearest2.getX() - getX()) > 200.0F)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * The bump attachment is shown only when no hat covers the head, and hidden after duration
     * seconds.
     */
    private void showBump(float duration) {
        if (getHat() != null) {
            return;
        }
        animation.getSkeleton().setAttachment("benjol", "hero/hero_benjol");
        scheduler.addOneShot(duration, () -> hideBump());
    }

    private boolean hasHat(int hatId) {
        Hat hat = getHat();
        return hat != null && hat.getId() == hatId;
    }

    /**
     * Keeps the carried actor 30 px ahead of the hero, facing and moving the same way.
     */
    private void updateCarried() {
        float offset = getScaleX() < 0.0F ? -30.0F : 30.0F;
        carriedActor.setScaleX(getScaleX());
        carriedActor.setX(getX() + offset);
        carriedActor.setY(getY() + 0.0F);
        carriedActor.setVelocity(getVelocityX(), getVelocityY());
    }

    /**
     * A fresh 75 by 50 shape replaces hitShape while diving; small heroes get 0.4 of it, 30 by 20.
     */
    private void setDiveShape() {
        CharacterActor.BodyShape shape = new CharacterActor.BodyShape();
        hitShape = shape;
        shape.kind = 1;
        shape.width = 75.0F;
        shape.height = 50.0F;
        if (isSmall()) {
            CharacterActor.BodyShape smallShape = hitShape;
            smallShape.width *= 0.4F;
            smallShape.height *= 0.4F;
        }
    }

    private boolean isHeroType(int type) {
        return getHeroType() == type;
    }

    /**
     * Standard body first, then the small scaling reapplied if needed, with the bottom held fixed
     * throughout.
     */
    private void resetBodySize() {
        float bottom = getBottom();
        setBodySize(35.0F, 90.0F, 45.0F);
        setY(bottom + getHeight() / 2.0F);
        animation.setY(-18.0F);
        if (isSmall()) {
            applySmallSize();
        }
        fireEvent(CharacterActor.EVENT_SIZE_CHANGED);
    }

    private boolean hasMinerHat() {
        Hat hat = getHat();
        return hat != null && hat.getId() == Hat.minerHatId;
    }

    /**
     * A downward strike needs the hero not diving, dropping faster than 100 px/s, ground found by
     * the downward ray (a negative result means none), an enemy whose top is 0 to 50 px below his
     * feet and within 60 px sideways (80 with skill 1), and flat ground around the landing.
     */
    private boolean canAttackDown() {
        if (isDiving()) {
            return false;
        }
        if (getVelocityY() > -100.0F) {
            return false;
        }
        float groundDist = getWorld().castRay(getX(), getBottom(), 0.0F, -1.0F, 64.0F, 300.0F);
        if (groundDist < 0.0F) {
            return false;
        }
        Iterator iterator = ((LevelScreen) getWorld()).getEnemies().iterator();
        while (iterator.hasNext()) {
            BaseEnemy enemy = (BaseEnemy) iterator.next();
            if (enemy.isAlive() && !enemy.isFalling()) {
                float dy = getBottom() - enemy.getTop();
                if (dy > 0.0F && dy < 50.0F) {
                    float dx = enemy.getX() - getX();
                    float range = canUseSkill(1) ? 80.0F : 60.0F;
                    if (Math.abs(dx) < range) {
                        return isFlatGround(90.0F, groundDist);
                    }
                }
            }
        }
        return false;
    }

    /**
     * These skins belong to hero types 4, 5 and 6 in characterNames.
     */
    private boolean isColdResistantSkin() {
        String skinName = getSkinName();
        if (skinName.equals("red")) {
            return true;
        }
        if (skinName.equals("metal")) {
            return true;
        }
        if (skinName.equals("bat")) {
            return true;
        }
        return false;
    }

    /**
     * Enemies that are alive or Kunti, not dead, and within 70 px vertically are sorted: reachable
     * ones within 110 px make the super attack possible, reachable ones out to 320 px become
     * jumpTargets. Without a close one, jumpTargets is emptied and false returned.
     */
    private boolean findSuperTargets() {
        if (getScaleX() > 0.0F) {
            getRight();
        } else {
            getLeft();
        }
        jumpTargets.clear();
        Iterator iterator = nearbyTargets.iterator();
        BaseEnemy nearest = null;
        while (iterator.hasNext()) {
            BaseEnemy enemy = (BaseEnemy) iterator.next();
            boolean alive = enemy.isAlive();
            if ((enemy instanceof KuntiEnemy || alive) && !enemy.isDead()) {
                float dy = enemy.getBottom() - getBottom();
                if (dy > -70.0F && dy < 70.0F) {
                    float dx = enemy.getX() - getX();
                    if (Math.abs(dx) < 110.0F) {
                        if (getWorld().canReach(this, enemy, 10, 120.0F)) {
                            nearest = enemy;
                        }
                        continue;
                    }
                    if (Math.abs(dx) < 320.0F && getWorld().canReach(this, enemy, 10, 384.0F)) {
                        jumpTargets.add(enemy);
                    }
                }
            }
        }
        if (nearest != null) {
            return true;
        }
        jumpTargets.clear();
        return false;
    }

    /**
     * While crawling it stands up once neither side is blocked 32 px above the crawl body's top;
     * while standing it starts crawling when the space 96 px up is blocked ahead but 32 px up is
     * open, a low gap.
     */
    private void updateCrawl() {
        if (isCrawling()) {
            float y = getTop() + 32.0F;
            float rightX = getRight() + 4.0F;
            if (!getWorld().hitsAny(rightX, y, true)) {
                float leftX = getLeft() - 4.0F;
                if (!getWorld().hitsAny(leftX, y, true)) {
                    stopCrawling();
                }
            }
        } else {
            float highY = getBottom() + 64.0F + 32.0F;
            float x;
            if (getLastVelocity().x > 0.0F) {
                x = getRight() + 32.0F;
            } else {
                x = getLeft() - 32.0F;
            }
            if (getWorld().hitsAny(x, highY, true)) {
                float lowY = getBottom() + 32.0F;
                if (!getWorld().hitsAny(x, lowY, true)) {
                    startCrawling();
                }
            }
        }
    }

    /**
     * Upward speed under water is always 200 px/s, whatever speed is passed.
     */
    private void diveJump(float speed) {
        setVelocityY(200.0F);
    }

    /**
     * Every overlapped stone is told about the hit and shakes when the hero stands on top of it;
     * once its shake has run out, the hero is held for 0.1 s and any upward speed is cancelled.
     */
    private void handleStones(Array triggers) {
        Iterator iterator = triggers.iterator();
        while (iterator.hasNext()) {
            GameActor trigger = (GameActor) iterator.next();
            if (trigger instanceof Stone) {
                Stone stone = (Stone) trigger;
                stone.onDebrisHit(this);
                if (getX() > trigger.getLeft() && getX() < trigger.getRight() && getY() > trigger.getTop()) {
                    ((Stone) trigger).shake();
                }
                if (stone.getShakeDuration() <= 0.0F) {
                    lockMovement(0.1F);
                    if (getVelocityY() > 0.0F) {
                        setVelocityY(0.0F);
                    }
                }
            }
        }
    }

    /**
     * When the hero lands with his centre just past the ground's edge (ground 5 px ahead but not
     * under the centre), he is pushed 50 px/s back and up, and true tells onLanded to skip the
     * rest of the landing.
     */
    private boolean nudgeFromEdge(GameActor ground) {
        if (getScaleX() > 0.0F && ground.getX() < getX()) {
            return false;
        }
        if (getScaleX() < 0.0F && ground.getX() > getX()) {
            return false;
        }
        float leftX = getX() - 5.0F;
        float rightX = getX() + 5.0F;
        float y = getBottom() - 2.0F;
        if (getScaleX() > 0.0F) {
            if (ground.containsPoint(rightX, y) && !ground.containsPoint(getX(), y)) {
                setVelocity(-50.0F, 50.0F);
                return true;
            }
        } else if (ground.containsPoint(leftX, y) && !ground.containsPoint(getX(), y)) {
            setVelocity(50.0F, 50.0F);
            return true;
        }
        return false;
    }

    private static void removeImage(Image image) {
        image.remove();
    }

    /**
     * Samples every 20 px out to width on each side at the given depth: each point must be solid
     * while 64 px above it is free; with width 90 that is x, x-20 … x-80 and x … x+80.
     */
    private boolean isFlatGround(float width, float depth) {
        float aboveY = getBottom() - depth + 64.0F;
        float groundY = getBottom() - depth;
        ActorStage world = getWorld();
        for (float x = getX(); x > getX() - width; x -= 20.0F) {
            if (!world.isFreeOfStatic(x, aboveY, -1) || world.isFreeOfStatic(x, groundY, -1)) {
                return false;
            }
        }
        for (float x = getX(); x < getX() + width; x += 20.0F) {
            if (!world.isFreeOfStatic(x, aboveY, -1) || world.isFreeOfStatic(x, groundY, -1)) {
                return false;
            }
        }
        return true;
    }

    private void onAttachTimeout() {
        removeAttached();
    }

    /**
     * Only climbs out when the space beside the head is free; the hero is placed 20 px above the
     * water and launched upward at 400 px/s.
     */
    private void climbOutOfWater() {
        float y = getTop() + 10.0F;
        float x = getScaleX() < 0.0F ? getLeft() - 32.0F : getRight() + 32.0F;
        if (getWorld().isFreeOfStatic(x, y, -1)) {
            setY(getWaterBody().getTop() + 20.0F);
            setVelocityY(400.0F);
            setState(jumpState, true);
            setWaterBody(null);
        }
    }

    private void hitEnemy(BaseEnemy enemy) {
        enemy.hitFrom(this, 1.0F);
    }

    /**
     * Types 1 and 2 exclude each other: adding one removes the other, passing replaced = true.
     */
    private void removeConflictingPowerup(Powerup powerup) {
        if (powerup.getType() == 2) {
            Powerup other = findPowerup(1);
            if (other != null) {
                removePowerup(other, true);
            }
        } else if (powerup.getType() == 1) {
            Powerup other = findPowerup(2);
            if (other != null) {
                removePowerup(other, true);
            }
        }
    }

    /**
     * Runs 0.3 s after a super attack starts and only if the hero is still in attackState; each
     * hit is deferred through the scheduler and the list is emptied right away.
     */
    private void hitJumpTargets() {
        if (state == attackState) {
            fireEvent(EVENT_IDLE);
            Iterator iterator = jumpTargets.iterator();
            while (iterator.hasNext()) {
                BaseEnemy enemy = (BaseEnemy) iterator.next();
                scheduler.addOneShot(0.0F, () -> hitEnemy(enemy));
            }
            jumpTargets.clear();
        }
    }

    /**
     * First turns the head toward the target chosen last time, then picks a new one, so aiming
     * lags one call behind target choice.
     */
    private void updateAim() {
        if (isFrozen()) {
            return;
        }
        BaseEnemy target = targetEnemy;
        float bestDist = 10000.0F;
        if (target != null && getWorld().canReachActors(this, targetEnemy, 64, 200.0F, -1)) {
            float targetY = targetEnemy.getCenterY();
            float targetX = targetEnemy.getX();
            tmpVector.x = targetX - getX();
            tmpVector.y = targetY - getCenterY();
            Vector2 toTarget = tmpVector;
            float dx = toTarget.x;
            // Mirroring x makes the angle independent of facing; within 100 px (squared length
            // 10000) the head stays straight, or tilts 13 degrees when running.
            if (dx < 0.0F) {
                toTarget.x = -dx;
            }
            if (toTarget.len2() > 10000.0F) {
                // Angles above 180 are folded into the negative range, then clamped to -20..30
                // degrees; while running, downward angles are flattened to 0.
                float angle = tmpVector.angleDeg(Vector2.X);
                if (angle > 180.0F) {
                    angle -= 360.0F;
                }
                if (angle > 30.0F) {
                    angle = 30.0F;
                }
                if (angle < -20.0F) {
                    angle = -20.0F;
                }
                float headAngle = state == runState && angle < 0.0F ? 0.0F : angle;
                headBone.setRotationOverride(headAngle);
            } else {
                headBone.clearRotationOverride();
                if (state == runState) {
                    headBone.setRotationOverride(13.0F);
                }
            }
        } else {
            headBone.clearRotationOverride();
        }
        animation.getSkeleton().updateWorldTransform();
        targetEnemy = null;
        // The new target is the horizontally closest enemy in front that is not in the dark and
        // not dead, more than 1 px away.
        Iterator iterator = nearbyTargets.iterator();
        while (iterator.hasNext()) {
            BaseEnemy enemy = (BaseEnemy) iterator.next();
            float dx = enemy.getX() - getX();
            if (!enemy.isInDark() && !enemy.isDead() && (dx > 0.0F && getScaleX() > 0.0F || dx < 0.0F && getScaleX() < 0.0F)
                    && Math.abs(dx) > 1.0F) {
                if (targetEnemy == null) {
                    targetEnemy = enemy;
                    bestDist = Math.abs(dx);
                    continue;
                }
                if (Math.abs(dx) < bestDist) {
                    targetEnemy = enemy;
                    bestDist = Math.abs(dx);
                }
            }
        }
    }

    // true while an enemy is behind the hero and he should run backwards
    private boolean shouldRunBack(float direction) {
        // Only input against the hero's facing can give true, and only while standing, unstuck,
        // not crawling, seeing, and with nothing behind him.
        if (isDiving()) {
            return false;
        }
        if (isFalling()) {
            return false;
        }
        if (direction > 0.0F && getScaleX() > 0.0F) {
            return false;
        }
        if (direction < 0.0F && getScaleX() < 0.0F) {
            return false;
        }
        if (nearbyTargets.size == 0) {
            return false;
        }
        if (isStuck()) {
            return false;
        }
        if (isCrawling()) {
            return false;
        }
        if (isInDark() && !isLanternLit()) {
            return false;
        }
        if (hasEnemyBehind()) {
            return false;
        }
        // Prunes nearbyTargets to enemies within 320 px horizontally while searching for the
        // closest one within 256 px that the world can reach.
        Array candidates = new Array(nearbyTargets);
        nearbyTargets.clear();
        Iterator iterator = candidates.iterator();
        GameActor closest = null;
        float closestDx = 0.0F;
        while (iterator.hasNext()) {
            GameActor actor = (GameActor) iterator.next();
            float dx = actor.getX() - getX();
            if (Math.abs(dx) < 320.0F) {
                nearbyTargets.add(actor);
            }
            if (Math.abs(dx) <= 256.0F && getWorld().canReach(this, actor, 32, 320.0F) && (closest == null || Math.abs(dx) < Math.abs(closestDx))) {
                closest = actor;
                closestDx = dx;
            }
        }
        if (closest == null) {
            retreatTimer = 0.0F;
            return false;
        }
        if (nearbyTargets.size == 0) {
            retreatTimer = 0.0F;
            return false;
        }
        // True when that enemy is on the far side from the input: facing right with an enemy at dx
        // +150 and input -1, he backs away still facing it and retreatTimer becomes 0.1 s.
        if (closestDx > 0.0F && direction < 0.0F || closestDx < 0.0F && direction > 0.0F) {
            retreatTimer = 0.1F;
            return true;
        }
        return false;
    }

    /**
     * Runs 1 s after a fatal hit; if the hero is still in the hurt state then, the fall-off
     * handling runs.
     */
    private void checkFall() {
        if (state == attackedState) {
            onFallOff();
        }
    }

    /**
     * Places the lantern 12 px (8 when small) along the hand bone's rotation, hanging below that
     * point.
     */
    private void updateLanternPosition() {
        float x = rightHandBone.getWorldX();
        float y = rightHandBone.getWorldY();
        float angle = rightHandBone.getWorldRotationX();
        tmpVector.set(1.0F, 0.0F);
        tmpVector.setLength(12.0F);
        if (isSmall()) {
            tmpVector.setLength(8.0F);
        }
        tmpVector.rotateDeg(angle);
        lantern.setX(x + tmpVector.x - lantern.getWidth() / 2.0F);
        lantern.setY(y + tmpVector.y - lantern.getHeight() + 4.0F);
    }

    // looks down when standing at the edge of a deep drop
    private boolean checkLedge() {
        // No look while moving, cold, or in the dark without a lit lantern.
        if (lastMoveInput != 0.0F) {
            return false;
        }
        if (coldTimer > 0.0F) {
            return false;
        }
        if (isInDark() && !isLanternLit()) {
            return false;
        }
        if (state == idleState && !isCrawling()) {
            float farX;
            float edgeX;
            float rayX;
            if (getScaleX() > 0.0F) {
                rayX = getX() + 40.0F;
                farX = getX() + 64.0F;
                edgeX = getX() + 30.0F;
            } else {
                rayX = getX() - 40.0F;
                farX = getX() - 64.0F;
                edgeX = getX() - 30.0F;
            }
            // There must be ground 30 px ahead, so the hero stands right at an edge.
            if (!getWorld().isFreeOfStatic(edgeX, getBottom() - 2.0F, -1)) {
                return false;
            }
            // The drop counts as deep when 64 px ahead has nothing just below or at foot level and
            // a ray cast downward from 40 px ahead finds nothing within its range.
            if (getWorld().isFreeOfStatic(farX, getBottom() - 32.0F, -1) && getWorld().isFreeOfStatic(farX, getBottom() + 2.0F, -1)
                    && getWorld().castRayAgainst(16.0F, 16.0F, rayX, getBottom() + 64.0F + 32.0F, 0.0F, -1.0F, 64.0F, 384.0F) < 0.0F) {
                setStateNoForce(lookState);
                return true;
            }
        }
        return false;
    }

    private static void enableCollision(GameActor actor) {
        actor.setCollidable(true);
    }

    private void fireIdleEventAfterHit() {
        fireEvent(EVENT_IDLE);
    }

    /**
     * Low stamina (1 or less) without a cold gives the panting clip; otherwise index 1 picks a
     * bored clip and other indexes pick standby, cold or plain idle. Crawling overrides the clip
     * with "crawl_idle" at speed 0.4.
     */
    private void playIdleAnim(int index) {
        float staminaValue = stamina.getValue();
        float speed = 0.4F;
        String anim;
        float animSpeed;
        if (staminaValue <= 1.0F && coldTimer <= 0.0F) {
            anim = "pant";
            animSpeed = 0.4F;
        } else {
            if (index == 1) {
                // Bored clip 3 is left out when the last input pointed against the facing without
                // the extra idle option; with that option, clip 3 is swapped for clip 4.
                int choice = MathUtils.random(1, 3);
                if (lastMoveInput != 0.0F && !GamePrefs.getInstance().hasExtraIdle()) {
                    if (lastMoveInput > 0.0F && getScaleX() < 0.0F) {
                        choice = MathUtils.random(1, 2);
                    } else if (lastMoveInput < 0.0F && getScaleX() > 0.0F) {
                        choice = MathUtils.random(1, 2);
                    }
                }
                if (choice == 3 && GamePrefs.getInstance().hasExtraIdle()) {
                    choice = 4;
                }
                boolean debugEnabled = GameSettings.debugEnabled;
                if (choice == 2) {
                    anim = "idle_boring2";
                } else if (choice == 3) {
                    anim = "idle_boring3";
                } else if (choice == 4) {
                    anim = "idle_boring4";
                } else {
                    anim = "idle_boring";
                }
                animSpeed = 1.0F;
            } else {
                boolean standby = standbyTimer > 0.0F;
                if (getNearbyEnemies().size > 0) {
                    standby = true;
                }
                if (canUseSkill(1)) {
                    standby = true;
                }
                // A cold removes the standby pose, and a stuck hero also gets the plain or cold
                // idle.
                if (standby && coldTimer > 0.0F) {
                    standby = false;
                }
                if (standby && isStuck() || !standby) {
                    if (coldTimer > 0.0F) {
                        anim = "idle_cold";
                    } else {
                        anim = "idle";
                    }
                } else {
                    anim = "idle_standby";
                }
                animSpeed = 0.4F;
            }
            // Skill 1 sets the mouth to "mouth_6" for as long as it is not reset.
            if (canUseSkill(1)) {
                animation.getSkeleton().setAttachment("mouth", "mouth_6");
            }
        }
        if (isCrawling()) {
            anim = "crawl_idle";
        } else {
            speed = animSpeed;
        }
        // Bored clip 3 plays once and re-enters idle; clip 4 plays once and then loops
        // "idle_boring4_b", which isIdleBoring4B checks.
        if (anim.equals("idle_boring3")) {
            animation.setAnimationWithListener(anim, false, 1.0F, new SpineActor.CompleteListener() {
                @Override
                public void onComplete() {
                    setState(idleState, true);
                }
            });
        } else if (anim.equals("idle_boring4")) {
            animation.setAnimationWithListener(anim, false, 1.0F, new SpineActor.CompleteListener() {
                @Override
                public void onComplete() {
                    animation.setAnimation("idle_boring4_b", true, 1.0F);
                }
            });
        } else {
            animation.setAnimation(anim, true, speed);
        }
    }

    private void restoreNormalSize() {
        float bottom = getBottom();
        setBodySize(35.0F, 90.0F, 45.0F);
        setY(bottom + getHeight() / 2.0F);
        animation.setScale(1.0F);
        animation.setY(-18.0F);
    }

    /**
     * Run clip by situation on track 0 at 1.3 speed: mud, crawl (max 150 px/s), carrying, or
     * "run_back" while retreating or while slinging and moving against his facing.
     */
    private void playRunAnim(int index) {
        maxSpeed = 400.0F;
        String anim = terrainType == 1 ? "run_mud" : "run";
        if (isCrawling()) {
            maxSpeed = 150.0F;
            anim = "crawl";
        }
        if (carriedActor != null) {
            anim = "run_bottom";
        }
        if (retreatTimer > 0.0F) {
            animation.setTrackAnimation(0, "run_back", true, 1.3F);
        } else {
            String runAnim = slinging && (getVelocityX() < 0.0F && getScaleX() > 0.0F || getVelocityX() > 0.0F && getScaleX() < 0.0F) ? "run_back" : anim;
            animation.setTrackAnimation(0, runAnim, true, 1.3F);
        }
    }

    private void resetPhysics() {
        friction = 0.8F;
        drag = 0.05F;
    }

    /**
     * Steps the actor 1 px at a time toward the hero until its near edge at centre height leaves
     * static geometry.
     */
    private void pushOutOfWall(GameActor actor) {
        if (actor.getX() > getX()) {
            while (!getWorld().isFreeOfStatic(actor.getRight(), actor.getY(), -1)) {
                actor.setX(actor.getX() - 1.0F);
            }
        } else if (actor.getX() < getX()) {
            while (!getWorld().isFreeOfStatic(actor.getLeft(), actor.getY(), -1)) {
                actor.setX(actor.getX() + 1.0F);
            }
        }
    }

    private void stopCrawling() {
        crawling = false;
        float bottom = getBottom();
        setBodySize(35.0F, 90.0F, 45.0F);
        setY(bottom + getHeight() / 2.0F);
        animation.setY(-18.0F);
        if (state == runState) {
            setState(runState, true);
        }
        fireEvent(CharacterActor.EVENT_SIZE_CHANGED);
    }

    /**
     * Speed 1.9 for weapon type 5 and 1.3 otherwise, 2.2 with skill 1; the super attack, index 2,
     * always plays at 1.0.
     */
    private void playAttackAnim(int index) {
        float speed = getEquippedWeapon().getType() == 5 ? 1.9F : 1.3F;
        if (canUseSkill(1)) {
            speed = 2.2F;
        }
        String anim;
        if (index == 1) {
            anim = "attack_last";
        } else if (index == 2) {
            anim = "attack_super";
            speed = 1.0F;
        } else {
            anim = "attack";
        }
        animation.setAnimationWithListener(anim, false, speed, new SpineActor.CompleteListener() {
            @Override
            public void onComplete() {
                setState(idleState, true);
            }
        });
    }

    /**
     * Shrinks the current width and height to 0.4 with depth and bottom kept, so the standard 35
     * by 90 body becomes 14 by 36.
     */
    private void applySmallSize() {
        float depth = getDepth();
        float width = getWidth() * 0.4F;
        float height = getHeight() * 0.4F;
        float bottom = getBottom();
        setBodySize(width, height, depth);
        setY(bottom + getHeight() / 2.0F);
        animation.setScale(0.4F);
        animation.setY(-8.0F);
    }

    private void unglue() {
        setState(idleState, true);
        glueTimer = 0.0F;
        Actor trap = stuckTrap;
        if (trap != null) {
            trap.remove();
            stuckTrap = null;
        }
    }

    /**
     * The looping "attacked3" clip is what canRecover tests for, so index 1 marks a hit the hero
     * can recover from.
     */
    private void playHurtAnim(int index) {
        if (isDiving()) {
            animation.setAnimationWithListener("dive_attacked", false, 1.3F, new SpineActor.CompleteListener() {
                @Override
                public void onComplete() {
                    setState(diveMoveState, true);
                }
            });
        } else if (isCrawling()) {
            animation.setAnimation("crawl_attacked", true, 1.0F);
        } else if (index == 1) {
            animation.setAnimation("attacked3", true, 1.0F);
        } else {
            animation.setAnimation("attacked", false, 1.3F);
        }
    }

    /**
     * Priority: diving or in water, then crawling, then shield or plain death clip.
     */
    private void playDeathAnim(int index) {
        String anim = getShield() != null ? "died_shield" : "died";
        String crawlAnim = isCrawling() ? "crawl_died" : anim;
        String deathAnim = isDiving() || getWaterBody() != null ? "dive_died" : crawlAnim;
        animation.setAnimationWithListener(deathAnim, false, 1.3F, new SpineActor.CompleteListener() {
            @Override
            public void onComplete() {
                new ResumeAttackCallback(Hero.this).onComplete();
            }
        });
    }

    private void playJumpAttackAnim(int index) {
        animation.setAnimationWithListener("attack_jump", false, 1.3F, new SpineActor.CompleteListener() {
            @Override
            public void onComplete() {
                setState(jumpState, true);
            }
        });
    }

    /**
     * Index 1 plays the finishing swing, index 2 a stab with knock-back 600 by 400 at up to 200
     * px/s; otherwise the run swing at 100 px/s, or "attack_run2" at full speed for hero type 10
     * with the assassin hat.
     */
    private void playAttackRunAnim(int index) {
        maxSpeed = 100.0F;
        int altRun = 1;
        if (index == 1) {
            animation.setAnimationWithListener("attack_last", false, 1.3F, new SpineActor.CompleteListener() {
                @Override
                public void onComplete() {
                    setState(idleState, true);
                }
            });
        } else if (index == 2) {
            maxSpeed = 200.0F;
            getEquippedWeapon().setKnockback(600.0F, 400.0F);
            animation.setAnimationWithListener("attack_stab", false, 1.0F, new SpineActor.CompleteListener() {
                @Override
                public void onComplete() {
                    setState(idleState, true);
                }
            });
        } else {
            String anim;
            if (isHeroType(10) && hasHat(Hat.assassinHatId)) {
                maxSpeed = 400.0F;
                anim = "attack_run2";
            } else {
                anim = "attack_run";
                altRun = 0;
            }
            TrackEntry track = animation.setAnimationWithListener(anim, false, 1.3F, new SpineActor.CompleteListener() {
                @Override
                public void onComplete() {
                    setState(idleState, true);
                }
            });
            // The plain run swing plays only the 0.165 to 0.363 s part of its clip.
            if (altRun == 0) {
                track.setAnimationStart(0.165F);
                track.setAnimationEnd(0.36300004F);
            }
        }
    }

    private void playLandAnim(int index) {
        if (isCrawling()) {
            setState(idleState, true);
        } else {
            animation.setAnimationWithListener("landing", false, 1.0F, new SpineActor.CompleteListener() {
                @Override
                public void onComplete() {
                    setState(idleState, true);
                }
            });
        }
    }

    /**
     * No weapon gives "jump_no_w", otherwise falling or resting vertical speed gives "jump_down";
     * update re-enters jumpState at the apex so this choice is made again.
     */
    private void playJumpAnim(int index) {
        String anim = getEquippedWeapon() == null ? "jump_no_w" : getVelocityY() <= 0.0F ? "jump_down" : "jump";
        animation.setAnimation(anim, false, 1.3F);
    }

    private void playSlipAnim(int index) {
        friction = 0.0F;
        drag = 0.0F;
        animation.setAnimation("slip", true, 1.3F);
    }

    /**
     * Runs 0.2 s after scheduleHappyVoice and only if the hero is still idle, grounded and free to
     * act.
     */
    private void celebrateHit() {
        if (state == idleState && !isFalling() && canAct()) {
            setStateNoForce(attackSuccessState);
            SoundManager.getInstance().play(voicePrefix + "hr_happy");
        }
    }

    private void endAttackDown() {
        if (state == attackDownState) {
            setState(idleState, true);
        }
    }

    /**
     * Runs 1 s after a timed powerup ends and skips the fart while skill 1 is active or the hero
     * is falling.
     */
    private void fartAfterPowerup() {
        if (!isFalling() && !canUseSkill(1)) {
            setStateNoForce(fartState);
        }
    }

    private void hideBump() {
        animation.getSkeleton().setAttachment("benjol", null);
    }

    /**
     * Slides 400 px/s in the facing direction; cancelling the previous tween by its key before
     * adding a new one means repeated slips end 1.5 s after the last.
     */
    public void slipOnIce() {
        if (retreatTimer > 0.0F) {
            retreatTimer = 0.0F;
        }
        if (MathUtils.randomBoolean(0.5F)) {
            SoundManager.getInstance().play(voicePrefix + "hr_trapped");
        }
        setState(slipState, true);
        if (getScaleX() > 0.0F) {
            setVelocityX(400.0F);
        } else {
            setVelocityX(-400.0F);
        }
        scheduler.requestCancel(2303);
        scheduler.addTween(1.5F, 2303, () -> onSlipTimeout());
        SoundManager.getInstance().play("hero_slip");
    }

    public Array getPowerups() {
        return powerups;
    }

    /**
     * Refused when already burning or when a shield parries the source; otherwise glue and freeze
     * are cleared and the burn runs for 5 s, and the TimedSpawner effect is removed.
     */
    public boolean burn(GameActor source) {
        if (isBurning()) {
            return false;
        }
        if (source != null && getShield() != null && tryParry(source, 1.0F, 400.0F, 0.0F)) {
            return false;
        }
        if (isGlued()) {
            unglue();
        }
        if (isFrozen()) {
            clearFreeze();
        }
        clearActions();
        setMoveDirection(0.0F);
        setMoveDirection(0.0F);
        setState(burntState, true);
        SoundManager.getInstance().play("burnt");
        burnTimer = 5.0F;
        removeEffect(TimedSpawner.class);
        return true;
    }

    public int getHeroType() {
        return heroType;
    }

    /**
     * Saves the hat and glasses so addDefaultEffect can put them back, then wears glasses id 2 and
     * dive shoes; addDefaultEffect removes glasses id 2.
     */
    @Override
    public void equipDiveGear() {
        super.equipDiveGear();
        Hat hat = getHat();
        if (hat != null) {
            savedHat = hat;
            setHat(null);
        }
        Glasses glasses = getGlasses();
        if (glasses != null) {
            savedGlasses = glasses;
            setGlasses(null);
        }
        setGlasses(Glasses.forId(2));
        setFootDive(Shoes.forId(1));
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Blinking starts only once less than 2.5 s remain, so a 3 s period has 0.5 s of solid
        // image first.
        float invuln = invulnTimer;
        if (invuln > 0.0F && (invulnTimer = invuln - delta) < 2.5F) {
            if ((blinkPhase -= delta) < 0.0F) {
                blinkPhase = 1.0F;
            }
            // blinkPhase falls from 1 to 0; alpha is 0.5 whenever phase mod 0.2 is under 0.1,
            // giving 0.1 s dim and 0.1 s full.
            if ((float) (blinkPhase % 0.2) < 0.1) {
                getColor().a = 0.5F;
            } else {
                getColor().a = 1.0F;
            }
            if (invulnTimer <= 0.0F) {
                resetFlash();
            }
        }
        float glue = glueTimer;
        if (glue > 0.0F && (glueTimer = glue - delta) < 0.0F) {
            unglue();
        }
        float retreat = retreatTimer;
        // Ends a run-back when its 0.1 s window passes without shouldRunBack renewing it.
        if (retreat > 0.0F && (retreatTimer = retreat - delta) <= 0.0F) {
            setStateNoForce(idleState);
        }
        float cull = cullTimer -= delta;
        float sitRecoveryRate = 0.3F;
        if (cull < 0.0F) {
            cullTimer = 0.3F;
            // drop at most one enemy that went too far away
            Iterator iterator = nearbyTargets.iterator();
            while (iterator.hasNext()) {
                Actor actor = (BaseEnemy) iterator.next();
                float dx = actor.getX() - getX();
                float dy = actor.getY() - getY();
                if (dx * dx + dy * dy > 360000.0F) {
                    nearbyTargets.removeValue(actor, true);
                    break;
                }
            }
        }
        // The bored idle starts in the one update where idleTimer passes the threshold
        // (prevIdleTimer at or under it); with skill 1, skill 2 or a lit lantern the timer
        // restarts instead.
        if (canIdleBoring()) {
            float idle = idleTimer += delta;
            float threshold = idleThreshold;
            if (idle > threshold && prevIdleTimer <= threshold && state == idleState) {
                if (!canUseSkill(1) && !canUseSkill(2) && !isLanternLit()) {
                    changeState(idleState, true, 1);
                } else {
                    idleTimer = 0.0F;
                }
            }
            prevIdleTimer = idleTimer;
        } else {
            // When the hero stops being eligible after the bored idle began, idle is re-entered to
            // leave the bored clip.
            if (idleTimer > idleThreshold) {
                if (state == idleState) {
                    setState(idleState, true);
                }
            }
            idleTimer = 0.0F;
            prevIdleTimer = 0.0F;
        }
        AnimState current = state;
        if (current == runState && terrainType == 0) {
            runTimer += delta;
        } else {
            runTimer = 0.0F;
        }
        // Sitting regenerates 0.2 stamina per second, 0.3 for hero type 2, capped at maxStamina:
        // from 3 to 5 takes 10 s at 0.2.
        if (current != slipState) {
            if (current == sitState) {
                if (!isDead() && stamina.getValue() < maxStamina) {
                    float rate = getHeroType() != 2 ? 0.2F : sitRecoveryRate;
                    stamina.add(rate * delta);
                    float value = stamina.getValue();
                    float max = maxStamina;
                    if (value > max) {
                        stamina.setValue(max);
                    }
                    fireEvent(EVENT_STAMINA_CHANGED);
                }
            } else if (current == burntState) {
                // While burning the hero keeps running in his facing direction; after the first
                // second (burnTimer under 4) he sits down to put it out on ground at least 192 px
                // wide with 20 px to spare each side, or on mud.
                if (getScaleX() > 0.0F) {
                    setMoveDirection(1.0F);
                } else {
                    setMoveDirection(-1.0F);
                }
                float burn = burnTimer - delta;
                burnTimer = burn;
                if (burn < 0.0F) {
                    endBurn();
                } else if (burn < 4.0F) {
                    GameActor ground = getGround();
                    if (ground != null && ground.getWidth() >= 192.0F) {
                        float leftRoom = getLeft() - ground.getLeft();
                        float rightRoom = ground.getRight() - getRight();
                        if (leftRoom > 20.0F && rightRoom > 20.0F) {
                            burnTimer = 0.0F;
                            setState(sitFireState, true);
                            fireEvent(EVENT_BURN_RECOVER);
                        }
                    } else if (terrainType == 1) {
                        burnTimer = 0.0F;
                        setState(sitFireState, true);
                        fireEvent(EVENT_BURN_RECOVER);
                    }
                }
            }
        }
        if (powerups.size > 0) {
            // expire at most one powerup per update
            Iterator iterator = powerups.iterator();
            while (iterator.hasNext()) {
                Powerup powerup = (Powerup) iterator.next();
                powerup.update(delta);
                if (powerup.isExpired()) {
                    removePowerup(powerup, false);
                    SoundManager.getInstance().play("powerup_end");
                    break;
                }
            }
        }
        float cooldown = pickupCooldown;
        if (cooldown > 0.0F) {
            pickupCooldown = cooldown - delta;
        }
        // Keeps the y position from going below -200.
        if (getY() < -200.0F) {
            setY(-200.0F);
        }
        // Speeds under 0.05 px/s are snapped to 0 so the hero settles rather than creeping.
        if (Math.abs(getVelocity().x) < 0.05F) {
            setVelocityX(0.0F);
        }
        // Every 0.5 s, with an active lantern item, the lantern lights itself in the dark and goes
        // out in the light, but not while stuck, burning or slinging.
        if ((lanternCheckTimer -= delta) < 0.0F && !isStuck() && state != burntState && !slinging) {
            lanternCheckTimer = 0.5F;
            FlagEquipment lanternItem = Inventory.getInstance().getFlagEquipment();
            if (lanternItem != null && lanternItem.isActive()) {
                if (isInDark()) {
                    if (!isLanternLit()) {
                        setLanternLit(true, true);
                    }
                } else if (isLanternLit()) {
                    setLanternLit(false, true);
                }
            }
        }
        float cold = coldTimer;
        if (cold > 0.0F) {
            // catchCold sets 1 s per exposure, so a cold ends 1 s after the last one; idle is then
            // re-entered to drop the cold clip.
            if ((coldTimer = cold - delta) < 0.0F) {
                if (state == idleState) {
                    setState(idleState, true);
                }
            }
            float sneeze = sneezeTimer;
            // A sneeze happens only in idle or run, standing and not crawling; the next is drawn
            // between sneezeMin and sneezeMax, or retried in 0.1 s when it fell during a grounded
            // attack.
            if (sneeze > 0.0F && (sneezeTimer = sneeze - delta) < 0.0F) {
                if (!isFalling()) {
                    AnimState now = state;
                    if ((now == idleState || now == runState) && !isCrawling()) {
                        setState(sneezeState, true);
                    }
                }
                sneezeTimer = MathUtils.random(sneezeMin, sneezeMax);
                if (!isFalling() && state == attackState) {
                    sneezeTimer = 0.1F;
                }
            }
        }
        if (!isFalling()) {
            groundTimer += delta;
        } else {
            groundTimer = 0.0F;
            // At the apex, upward speed turning into a fall, the jump state is re-entered so
            // playJumpAnim switches to "jump_down".
            if (state == jumpState && lastVelocity.y > 0.0F && getVelocityY() <= 0.0F) {
                setState(jumpState, true);
            }
        }
        float crawlCheck = crawlCheckTimer;
        if (crawlCheck > 0.0F) {
            crawlCheckTimer = crawlCheck - delta;
        }
        if (isCrawling()) {
            updateCrawl();
        }
        if ((ledgeCheckTimer -= delta) < 0.0F) {
            ledgeCheckTimer = 1.0F;
            if (checkLedge()) {
                ledgeCheckTimer = 5.0F;
            }
        }
        float aim = aimCooldown;
        if (aim > 0.0F) {
            aimCooldown = aim - delta;
        }
        // Head aiming runs only in idle or run, on the ground, not crawling, with targets near and
        // the post-attack cooldown over.
        if (nearbyTargets.size > 0 && aimCooldown <= 0.0F && !isCrawling() && !isFalling()) {
            AnimState now = state;
            if (now == idleState || now == runState) {
                updateAim();
            }
        }
        float coyote = coyoteTimer;
        if (coyote > 0.0F) {
            coyoteTimer = coyote - delta;
        }
        // Refilled every grounded update, so a mid-air jump is allowed for 0.1 s after leaving the
        // ground.
        if (!isFalling()) {
            coyoteTimer = 0.1F;
        }
        float standby = standbyTimer;
        if (standby > 0.0F) {
            standbyTimer = standby - delta;
        }
        if (carriedActor != null) {
            updateCarried();
        }
        float wallBump = wallBumpTimer;
        if (wallBump > 0.0F) {
            wallBumpTimer = wallBump - delta;
        }
        float lock = controlLock;
        if (lock > 0.0F) {
            controlLock = lock - delta;
        }
        if (actionLock > 0.0F) {
            actionLock -= delta;
        }
        if (respawnGuard > 0.0F) {
            respawnGuard -= delta;
        }
        // Must stay the last step so the next update compares against this frame's velocity.
        lastVelocity.set(getVelocity());
    }

    public float getAimAngle() {
        return aimAngle;
    }

    public void startStomp() {
        setStateNoForce(stompState);
    }

    /**
     * Skill 1 doubles speed; hero type 5 wearing the metal hat gets 1.5.
     */
    public float getSpeedMultiplier() {
        if (canUseSkill(1)) {
            return 2.0F;
        }
        if (isHeroType(5) && hasHat(Hat.metalHatId)) {
            return 1.5F;
        }
        return 1.0F;
    }

    /**
     * Track 1 carries overlay poses and is cleared on every change; for a ward the lantern pose
     * goes on it and act(0) applies it at once; idle following run resets ledgeCheckTimer so the
     * ledge check runs next update.
     */
    @Override
    protected void onStateChange(AnimState previous, AnimState next) {
        super.onStateChange(previous, next);
        animation.clearTrack(1);
        if (next == wardState || next == wardAirState) {
            animation.setTrackAnimation(1, "bring_lantern2", true, 1.3F);
            animation.act(0.0F);
        }
        if (next == idleState && state == runState) {
            ledgeCheckTimer = 0.0F;
        }
    }

    @Override
    public void startSlam() {
        setState(slammedState, true);
    }

    /**
     * Diving hides the hero, an attacker whose FallDespawnBehavior is enabled cannot hit, and
     * neither can anyone during the hurt state; during a downward attack only invincible attackers
     * or those with the spike hat can.
     */
    public boolean canBeHitBy(GameActor attacker) {
        if (isDiving()) {
            return false;
        }
        boolean isCharacter = attacker instanceof CharacterActor;
        if (isCharacter) {
            Behavior despawn = ((CharacterActor) attacker).findEffect(FallDespawnBehavior.class);
            if (despawn != null && despawn.isEnabled()) {
                return false;
            }
        }
        AnimState current = state;
        if (current == attackedState) {
            return false;
        }
        if (current == attackDownState) {
            if (isCharacter) {
                CharacterActor character = (CharacterActor) attacker;
                Behavior invincible = character.findEffect(InvincibleEffect.class);
                if (invincible != null && invincible.isEnabled()) {
                    return true;
                }
                Hat hat = character.getHat();
                if (hat != null && hat.getId() == Hat.spikeHatId) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Air or ground throw is chosen by falling; the projectile is kept only if the state change
     * succeeds.
     */
    public boolean throwItem(Projectile projectile) {
        if (!canAct()) {
            return false;
        }
        boolean success;
        if (isFalling()) {
            success = setStateNoForce(throwJumpState);
        } else {
            success = setStateNoForce(throwState);
        }
        if (success) {
            pendingThrowable = projectile;
        }
        return success;
    }

    /**
     * Only a KnifeShield can be thrown, with the air or ground clip by falling.
     */
    public void tryShootWeapon() {
        Costume shield = getShield();
        if (shield != null && shield instanceof KnifeShield) {
            if (isFalling()) {
                setStateNoForce(throwKnifeJumpState);
            } else {
                setStateNoForce(throwKnifeState);
            }
        }
    }

    @Override
    public void onTargetLost(GameActor target) {
        super.onTargetLost(target);
        resetFlash();
    }

    public boolean canStartDive() {
        if (!canMove()) {
            return false;
        }
        if (isCrawling()) {
            return false;
        }
        if (isDiving()) {
            return false;
        }
        return carriedActor == null;
    }

    /**
     * respawnGuard is zeroed first so nothing from before lingers, and set to 0.1 s at the end so
     * the automatic lantern check cannot relight or douse the lantern at once.
     */
    public void resetAfterRespawn() {
        idleTimer = 0.0F;
        respawnGuard = 0.0F;
        nearbyTargets.clear();
        if (coldTimer > 0.0F) {
            coldTimer = 0.0F;
        }
        setState(idleState, true);
        setCollidable(true);
        if (isLanternLit()) {
            fireEvent(EVENT_LANTERN_ON);
        } else {
            fireEvent(EVENT_LANTERN_OFF);
        }
        respawnGuard = 0.1F;
    }

    /**
     * Faces the given direction before and after the hit, since the hit may turn him; the hit is
     * 300 px/s sideways in that sign and 300 up, with EVENT_IDLE 0.2 s later.
     */
    public void knockback(float direction) {
        float velocityX = direction < 0.0F ? -300.0F : 300.0F;
        if (direction > 0.0F) {
            setScaleX(1.0F);
        } else {
            setScaleX(-1.0F);
        }
        attackWithType(null, 0.0F, velocityX, 300.0F, 1);
        if (direction > 0.0F) {
            setScaleX(1.0F);
        } else {
            setScaleX(-1.0F);
        }
        scheduler.addOneShot(0.2F, () -> fireIdleEvent());
    }

    /**
     * A knife hitting a shielded hero is reflected by a KnifeShield when not small, which fires
     * EVENT_KNOCK; otherwise the knife is launched with its last horizontal speed.
     */
    @Override
    protected void knockbackFrom(GameActor source, float strength, float radialForce) {
        super.knockbackFrom(source, strength, radialForce);
        Costume shield = getShield();
        if (getShield() != null && source instanceof Knife) {
            if (shield instanceof KnifeShield && !isSmall() && ((KnifeShield) shield).reflect((Knife) source)) {
                fireEvent(EVENT_KNOCK);
            } else {
                ((Knife) source).launch(source.getLastVelocity().x);
            }
        }
    }

    public boolean isInvincible() {
        return infiniteHealth;
    }

    /**
     * 30 % chance, only above 1 stamina, of a happy reaction 0.2 s later through celebrateHit.
     */
    public void scheduleHappyVoice() {
        if (MathUtils.randomBoolean(0.3F) && getStamina() > 1.0F) {
            scheduler.addTween(0.2F, 45111, () -> celebrateHit());
        }
    }

    /**
     * Re-enters idle only if the bored idle had already started, to leave its clip.
     */
    public void resetIdleTimer() {
        boolean wasIdleBoring = idleTimer > idleThreshold;
        idleTimer = 0.0F;
        if (wasIdleBoring) {
            setState(idleState, true);
        }
    }

    @Override
    protected void checkDrowning() {
        if (state == drowningState) {
            return;
        }
        super.checkDrowning();
    }

    /**
     * The finish clip is used only when running on the ground.
     */
    public void tryCelebrate() {
        if (!isFalling() && state == runState) {
            setState(finishState, true);
        }
    }

    /**
     * Lists every state in which player movement is ignored; the laser blocks only on the ground,
     * and action lock, grabbers or freeze also block.
     */
    public boolean canMove() {
        AnimState current = state;
        if (current == dyingState) {
            return false;
        }
        if (current == attackedState) {
            return false;
        }
        if (current == attackState) {
            return false;
        }
        if (current == attackRunState) {
            return false;
        }
        if (current == slipState) {
            return false;
        }
        if (current == attackDownState) {
            return false;
        }
        if (current == attackSuccessState) {
            return false;
        }
        if (current == fartState) {
            return false;
        }
        if (current == dodgeState) {
            return false;
        }
        if (current == bouncedState) {
            return false;
        }
        if (current == wardState) {
            return false;
        }
        if (current == wardAirState) {
            return false;
        }
        if (current == celebrateState) {
            return false;
        }
        if (current == sneezeState) {
            return false;
        }
        if (current == dizzyState) {
            return false;
        }
        if (current == tickleState) {
            return false;
        }
        if (current == tiredState) {
            return false;
        }
        if (current == throwState) {
            return false;
        }
        if (current == bouncedAirState) {
            return false;
        }
        if (current == shockState) {
            return false;
        }
        if (current == slammedState) {
            return false;
        }
        if (current == laserState && !isFalling()) {
            return false;
        }
        AnimState now = state;
        if (now == burntState) {
            return false;
        }
        if (now == burntEndState) {
            return false;
        }
        if (now == drinkState) {
            return false;
        }
        if (now == throwKnifeState) {
            return false;
        }
        if (now == rubState) {
            return false;
        }
        if (now == sitFireState) {
            return false;
        }
        if (now == helmingState) {
            return false;
        }
        if (now == slingshotLaunchState) {
            return false;
        }
        if (now == drowningState) {
            return false;
        }
        if (actionLock > 0.0F) {
            return false;
        }
        if (grabbers.size > 0) {
            return false;
        }
        return !isFrozen();
    }

    public void playMoveState(int type) {
        if (type == 0) {
            setState(passState, true);
        } else if (type == 1) {
            setState(pass2State, true);
        }
    }

    /**
     * Hero type 7 with the gembel hat; the same pairing gives attackScale 1.25 in
     * updateCostumeEffects.
     */
    public boolean hasSuperWeapon() {
        Hat hat = getHat();
        return getHeroType() == 7 && hat != null && hat.getId() == Hat.gembelHatId;
    }

    public void removeWeapon(ChatEffect equipment) {
        weapons.removeValue(equipment, true);
        if (equipment instanceof Slingshot) {
            animation.getSkeleton().setAttachment("hand_slot", null);
        }
    }

    /**
     * Losing all stamina puts out the lantern silently, disables the spotlight and takes one rage
     * point.
     */
    @Override
    protected void onStaminaDepleted() {
        super.onStaminaDepleted();
        if (isLanternLit()) {
            setLanternLit(false, false);
        }
        Behavior spotlight = findEffect(SpotlightBehavior.class);
        if (spotlight != null) {
            spotlight.setEnabled(false);
        }
        rageCounter.add(-1);
    }

    public boolean isRecovering() {
        return controlLock > 0.0F;
    }

    public void removeAttached() {
        Actor attached = attachedActor;
        if (attached != null) {
            attached.remove();
            attachedActor = null;
        }
    }

    /**
     * True when any active powerup has this type; type 1 drives the super moves, type 2 halves
     * damage in attack, type 3 wards off cold.
     */
    @Override
    public boolean canUseSkill(int type) {
        Iterator iterator = powerups.iterator();
        while (iterator.hasNext()) {
            if (((Powerup) iterator.next()).getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the fall in LevelStats after firing EVENT_FALL with data 1.
     */
    @Override
    protected void onFallOff() {
        super.onFallOff();
        fireEvent(EVENT_FALL, new BaseScreen.ScreenData(1));
        LevelStats.instance().incrementPrimary();
    }

    @Override
    public void refillStamina() {
        super.refillStamina();
        respawnGuard = 0.0F;
        setState(idleState, true);
    }

    public void addWeapon(ChatEffect equipment) {
        weapons.add(equipment);
        if (equipment instanceof Slingshot) {
            animation.getSkeleton().setAttachment("hand_slot", "hero/slingshot");
        }
    }

    public boolean hasWeaponType(int type) {
        Iterator iterator = weapons.iterator();
        while (iterator.hasNext()) {
            if (((ChatEffect) iterator.next()).getType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * A powerup of the same type is replaced silently, without EVENT_POWERUP_REMOVED, while a
     * conflicting one is removed with that event; then the drink clip plays.
     */
    public void addPowerup(Powerup powerup) {
        Iterator iterator = powerups.iterator();
        Powerup existing;
        boolean found;
        while (true) {
            if (!iterator.hasNext()) {
                found = false;
                existing = null;
                break;
            }
            existing = (Powerup) iterator.next();
            if (existing.getType() == powerup.getType()) {
                found = true;
                break;
            }
        }
        if (found) {
            powerups.removeValue(existing, true);
        }
        removeConflictingPowerup(powerup);
        powerups.add(powerup);
        fireEvent(EVENT_POWERUP_ADDED, new BaseScreen.ScreenData(powerup));
        // Type 3 cures a running cold at once.
        if (powerup.getType() == 3) {
            coldTimer = 0.0F;
        }
        // Drink props by type: 1 uses pickup 3, 2 uses pickup 4, 3 uses pickup 9; any other type
        // drinks with heldItemImage unchanged.
        if (powerup.getType() == 1) {
            Pickup pickup = Pickup.create(3, null);
            heldItemImage = ImageFactory.atlasImage(Atlases.levelAtlas, pickup.getRegionName());
        } else if (powerup.getType() == 2) {
            Pickup pickup = Pickup.create(4, null);
            heldItemImage = ImageFactory.atlasImage(Atlases.levelAtlas, pickup.getRegionName());
        } else if (powerup.getType() == 3) {
            Pickup pickup = Pickup.create(9, null);
            heldItemImage = ImageFactory.atlasImage(Atlases.levelAtlas, pickup.getRegionName());
        }
        setState(drinkState, true);
        fireEvent(EVENT_PICKUP);
    }

    public boolean isGlued() {
        return glueTimer > 0.0F;
    }

    public void resetRage() {
        rageCounter.set(3);
    }

    /**
     * Keeps the carried actor drawn one layer above the hero after a refresh.
     */
    @Override
    public void refresh() {
        super.refresh();
        updateCostumeEffects();
        Actor carried = carriedActor;
        if (carried != null) {
            carried.setZIndex(getZIndex() + 1);
        }
    }

    @Override
    public void takeHeavyHit(LavaPool source) {
        super.takeHeavyHit(source);
        lastAttacker = source;
    }

    public boolean isSmall() {
        return small;
    }

    /**
     * lockMovement(0) then idle then a 0.1 s lock, so input is ignored for the first moment after
     * respawning; colour and invulnerability are reset.
     */
    public void respawn() {
        setVisible(true);
        if (isDiving()) {
            setDiving(false);
            setWaterBody(null);
        }
        nearbyTargets.clear();
        refillStamina();
        lockMovement(0.0F);
        setLanternLit(false, false);
        setState(idleState, true);
        lockMovement(0.1F);
        setVelocity(0.0F, 0.0F);
        setCollidable(true);
        setTimeScale(1.0F);
        invulnTimer = 0.0F;
        getColor().a = 1.0F;
        animation.setColor(Color.WHITE);
    }

    /**
     * Surfacing undoes equipDiveGear: dive glasses and shoes off, saved hat and glasses back,
     * standard body. With a TimedSpawner effect, a skin not resistant to cold and no type-3
     * powerup, a 9 s cold starts.
     */
    @Override
    protected void addDefaultEffect() {
        super.addDefaultEffect();
        Glasses glasses = getGlasses();
        if (glasses != null && glasses.getId() == 2) {
            setGlasses(null);
        }
        if (getFootDive() != null) {
            setFootDive(null);
        }
        Hat hat = savedHat;
        if (hat != null) {
            setHat(hat);
            savedHat = null;
        }
        Glasses restored = savedGlasses;
        if (restored != null) {
            setGlasses(restored);
            savedGlasses = null;
        }
        resetBodySize();
        outOfWater = true;
        fireEvent(CharacterActor.EVENT_SURFACE);
        if (hasEffect(TimedSpawner.class) && !isColdResistantSkin() && !canUseSkill(3)) {
            setColdTimer(9.0F);
        }
    }

    /**
     * Re-entering run lets playRunAnim swap between "run" and "run_mud".
     */
    @Override
    protected void onTerrainChanged() {
        super.onTerrainChanged();
        if (state == runState) {
            setState(runState, true);
        }
    }

    public boolean isSitting() {
        return state == sitState;
    }

    @Override
    protected boolean canSlide() {
        AnimState current = state;
        if (current == bouncedAirState) {
            return false;
        }
        if (current == grabbedState) {
            return false;
        }
        return super.canSlide();
    }

    /**
     * While diving the hero may not enter idle or landing, which keeps him in the dive states.
     */
    @Override
    protected boolean canChangeState(AnimState current, AnimState next) {
        if (isDiving()) {
            if (next == idleState) {
                return false;
            }
            if (next == landingState) {
                return false;
            }
        }
        return super.canChangeState(current, next);
    }

    /**
     * Only one attached actor at a time: a previous one is removed; with a positive duration it is
     * removed after that many seconds.
     */
    public void attachActor(Actor actor, float duration) {
        Actor previous = attachedActor;
        if (previous != null) {
            previous.remove();
        }
        attachedActor = actor;
        addActor(actor);
        if (duration > 0.0F) {
            scheduler.addOneShot(duration, () -> onAttachTimeout());
        }
    }

    public boolean isSlinging() {
        return slinging;
    }

    public void setCanCarry(boolean canCarry) {
        this.canCarry = canCarry;
    }

    @Override
    protected void startDrowning() {
        super.startDrowning();
        setState(drowningState, true);
    }

    /**
     * Returns 0 only when canAct refuses; otherwise 1, even when there is no weapon to swing, and
     * aimCooldown is set to 1 s either way.
     */
    public int attackWithWhip(GameActor target) {
        boolean canAttack = canAct();
        int voiced = 0;
        if (!canAttack) {
            return 0;
        }
        if (weapon != null) {
            boolean isSmallHero = isSmall();
            float minRunTime = 0.5F;
            // The weapon is scaled to 0.5 when small and 1 otherwise.
            if (isSmallHero) {
                weapon.setScaleX(0.5F);
                weapon.setScaleY(0.5F);
            } else {
                weapon.setScaleX(1.0F);
                weapon.setScaleY(1.0F);
            }
            // The hitbox strikes only through the swing; out of it, it touches nothing.
            weapon.lock();
            lastAttackType = 0;
            if (isDiving()) {
                setStateNoForce(diveAttackState);
                SoundManager.getInstance().play("hero_whip");
            } else if (isFalling()) {
                // The downward strike also adds 300 px/s of downward speed; without a valid target
                // below, a plain jump attack is used.
                if (canAttackDown()) {
                    setState(attackDownState, true);
                    setMoveDirection(0.0F);
                    setMoveDirection(0.0F);
                    setVelocityY(getVelocityY() - 300.0F);
                    SoundManager.getInstance().play(voicePrefix + "hr_attack_air");
                } else {
                    setStateNoForce(attackJumpState);
                }
                SoundManager.getInstance().play("hero_whip");
            } else {
                // With skill 1 and a close target the super attack runs, striking jumpTargets 0.3
                // s later; otherwise the variant from getAttackVariant is used.
                boolean superAttack = canUseSkill(1);
                int runVariant = 2;
                if (superAttack && findSuperTargets()) {
                    setMoveDirection(0.0F);
                    changeState(attackState, false, 2);
                    if (jumpTargets.size > 0) {
                        scheduler.addOneShot(0.3F, () -> hitJumpTargets());
                    }
                    SoundManager.getInstance().play(voicePrefix + "hr_attack_air");
                    voiced = 1;
                } else {
                    int variant = getAttackVariant();
                    if (Math.abs(getVelocityX()) > 100.0F) {
                        // A run attack needs more than 0.5 s of running (0.1 s for hero type 1
                        // with the scout hat) in the facing direction; then the stab, variant 2,
                        // is kept only when the variant is 0 and an enemy is ahead, else the
                        // variant is used.
                        float runNeeded = isHeroType(1) && hasHat(Hat.scoutHatId) ? 0.1F : minRunTime;
                        if (runTimer > runNeeded && (getScaleX() > 0.0F && getVelocityX() > 0.0F || getScaleX() < 0.0F && getVelocityX() < 0.0F)) {
                            if (variant != 0 || !hasEnemyAhead()) {
                                runVariant = variant;
                            }
                            changeState(attackRunState, false, runVariant);
                            variant = runVariant;
                        } else {
                            changeState(attackRunState, false, variant);
                        }
                    } else {
                        setMoveDirection(0.0F);
                        changeState(attackState, false, variant);
                        if (variant == 1) {
                            SoundManager.getInstance().play(voicePrefix + "hr_attack_air");
                            voiced = 1;
                        }
                    }
                    lastAttackType = variant;
                }
                SoundManager.getInstance().play("hero_whip");
                // The whip sound always plays; when no voice was played, a 40 % chance adds the
                // attack voice.
                if (voiced == 0 && MathUtils.randomBoolean(0.4F)) {
                    SoundManager.getInstance().play(voicePrefix + "hr_attack");
                }
            }
        }
        aimCooldown = 1.0F;
        return 1;
    }

    public boolean isIdleBoring4B() {
        Animation clip = animation.getAnimationState().getCurrent(0).getAnimation();
        return clip != null && clip.getName().equals("idle_boring4_b");
    }

    /**
     * Besides the state checks, a jump is not attackable while the input points the way the hero
     * faces.
     */
    @Override
    protected boolean isAttackable() {
        if (wallBumpTimer > 0.0F) {
            return false;
        }
        if (retreatTimer > 0.0F) {
            return false;
        }
        AnimState current = state;
        if (current == bouncedState) {
            return false;
        }
        if (current == wardState) {
            return false;
        }
        if (current == wardAirState) {
            return false;
        }
        if (current == bouncedAirState) {
            return false;
        }
        if (slinging) {
            return false;
        }
        if (current == jumpState) {
            if (getScaleX() > 0.0F && lastMoveInput > 0.0F) {
                return false;
            }
            if (getScaleX() < 0.0F && lastMoveInput < 0.0F) {
                return false;
            }
        }
        return super.isAttackable();
    }

    /**
     * Hero type 6 with the bat hat moves at 0.75 speed with FrostProtection; the miner hat adds
     * SpotlightBehavior; type 7 with the gembel hat hits 1.25 harder. Each effect is removed when
     * its condition no longer holds.
     */
    @Override
    protected void updateCostumeEffects() {
        super.updateCostumeEffects();
        Hat hat = getHat();
        boolean batSet = getHeroType() == 6 && hat != null && hat.getId() == Hat.batHatId;
        speedScale = 1.0F;
        if (batSet) {
            speedScale = 0.75F;
            if (!hasEffect(FrostProtection.class)) {
                addEffect(new FrostProtection());
            }
        } else {
            removeEffect(FrostProtection.class);
        }
        if (hat != null && hat.getId() == Hat.minerHatId) {
            if (!hasEffect(SpotlightBehavior.class)) {
                addEffect(new SpotlightBehavior());
            }
        } else {
            removeEffect(SpotlightBehavior.class);
        }
        if (getHeroType() == 7 && hat != null && hat.getId() == Hat.gembelHatId) {
            attackScale = 1.25F;
        } else {
            attackScale = 1.0F;
        }
        postEvent(EVENT_REFRESH);
    }

    /**
     * Needs both canMove and canAct, not crawling; the air or ground laser is chosen by falling.
     */
    public boolean fireLaser() {
        if (!canMove()) {
            return false;
        }
        if (isCrawling()) {
            return false;
        }
        if (!canAct()) {
            return false;
        }
        if (isFalling()) {
            return setStateNoForce(laserJumpState);
        }
        return setStateNoForce(laserState);
    }

    public boolean isLanternLit() {
        return lanternLit;
    }

    /**
     * Setting the same actor does nothing. The first setState in the null branch still sees the
     * old carried actor; the last one runs after the field is updated, so clips depending on
     * carrying pick the new value.
     */
    public void setCarried(GameActor actor) {
        if (actor == carriedActor) {
            return;
        }
        if (actor != null) {
            actor.setZIndex(getZIndex() + 1);
            setCanCarry(false);
            fireEvent(EVENT_CARRY, new BaseScreen.ScreenData(actor));
        } else {
            setCanCarry(true);
            GameActor previous = carriedActor;
            if (previous != null) {
                fireEvent(EVENT_CARRY_END, new BaseScreen.ScreenData(previous));
                lockMovement(0.0F);
                setState(state, true);
            }
        }
        carriedActor = actor;
        setState(state, true);
    }

    /**
     * Lava always hurts; during invulnerability nothing does. A downward attack is immune in the
     * air except to spike-hat sources, and for 0.1 s after landing; frost enemies cannot hurt a
     * frost-protected hero; a recoverable hurt state allows the hit.
     */
    @Override
    public boolean canTakeHit(GameActor source) {
        if (source instanceof LavaPool) {
            return true;
        }
        if (invulnTimer > 0.0F) {
            return false;
        }
        if (state == attackDownState) {
            if (isFalling()) {
                if (source instanceof CharacterActor) {
                    Hat hat = ((CharacterActor) source).getHat();
                    if (hat != null && hat.getId() == Hat.spikeHatId) {
                        return true;
                    }
                }
                return false;
            }
            if (groundTimer < 0.1F) {
                return false;
            }
        }
        if (source instanceof FrostEnemy && hasEffect(FrostProtection.class)) {
            return false;
        }
        if (canRecover()) {
            return true;
        }
        return super.canTakeHit(source);
    }

    /**
     * Any laser is stopped and the head straightened first; track 1 then gets the lantern pose for
     * crawl, dive or normal, and carrying overrides it because it is set last.
     */
    @Override
    protected void updateHeldAnimations() {
        super.updateHeldAnimations();
        stopLaser();
        headBone.clearRotationOverride();
        if (isLanternLit()) {
            AnimState current = state;
            if (current != wardState && current != wardAirState) {
                if (isCrawling()) {
                    animation.setTrackAnimation(1, "crawl_bring_lantern", true, 1.3F);
                } else if (isDiving()) {
                    animation.setTrackAnimation(1, "bring_lantern_dive", true, 1.3F);
                } else {
                    animation.setTrackAnimation(1, "bring_lantern", true, 1.3F);
                }
            }
        }
        if (carriedActor != null) {
            animation.setTrackAnimation(1, "bring_item", true, 1.0F);
        }
    }

    /**
     * In the air the celebration is deferred to onLanded, which only plays it if the target is
     * still near.
     */
    public void celebrate(GameActor target) {
        if (!isFalling()) {
            setState(celebrateState, true);
            fireEvent(EVENT_CELEBRATE);
        } else {
            celebrateTarget = target;
            pendingCelebrate = true;
        }
    }

    @Override
    public void onLanded(Array contacts) {
        // An air ward stops sideways speed on landing; a single contact that nudges the hero off
        // an edge ends the landing early.
        if (state == wardAirState) {
            setVelocityX(0.0F);
        }
        super.onLanded(contacts);
        if (contacts.size == 1 && nudgeFromEdge((GameActor) contacts.first())) {
            return;
        }
        if (pendingCelebrate) {
            Actor target = celebrateTarget;
            if (target != null) {
                pendingCelebrate = false;
                float dx = target.getX() - getX();
                // The deferred celebration plays only when the target's bottom is within 4 px and
                // it is within 64 px sideways.
                if (Math.abs(celebrateTarget.getBottom() - getBottom()) < 4.0F && Math.abs(dx) < 64.0F) {
                    setState(celebrateState, true);
                    fireEvent(EVENT_CELEBRATE);
                }
                celebrateTarget = null;
            }
        }
        if (getLastVelocity().y < -300.0F) {
            SoundManager.getInstance().play("hero_landing");
        }
        AnimState current = state;
        // A downward attack landing fires the hit event (powered with skill 1) and ends 0.5 s
        // later.
        if (current == attackDownState) {
            setMoveDirection(0.0F);
            setMoveDirection(0.0F);
            if (canUseSkill(1)) {
                fireEvent(EVENT_HIT_POWERED);
            } else {
                fireEvent(EVENT_HIT);
            }
            scheduler.addOneShot(0.5F, () -> endAttackDown());
            SoundManager.getInstance().play("hit");
        } else if (current == slammedState) {
            drainStamina(1.0F);
            setWeapon(null);
            setAttackCooldown(0.5F);
            SoundManager.getInstance().play("hit");
            fireEvent(EVENT_SLAMMED);
            if (getLastVelocity().x < 0.0F) {
                tmpVector.x = -400.0F;
            } else {
                tmpVector.x = 400.0F;
            }
            tmpVector.y = 400.0F;
            setVelocity(tmpVector);
            setState(attackedState, true);
            if (!(getStaminaRatio() > 0.0F)) {
                setState(dyingState, true);
            }
        }
    }

    public void setInfiniteHealth(boolean enabled) {
        infiniteHealth = enabled;
    }

    @Override
    public void handleTriggers(Array triggers) {
        super.handleTriggers(triggers);
        handleStones(triggers);
    }

    @Override
    public boolean canRecover() {
        return state == attackedState && animation.getCurrentAnimationName().equals("attacked3");
    }

    /**
     * Clamps stamina at 0; surviving gives 3 s of invulnerability with blinking, reaching 0 runs
     * onStaminaDepleted and fires EVENT_DIE: from 1 stamina, a drain of 1 kills.
     */
    @Override
    public void drainStamina(float amount) {
        if (isDead()) {
            return;
        }
        stamina.add(-amount);
        if (stamina.getValue() < 0.0F) {
            stamina.setValue(0.0F);
        }
        fireEvent(EVENT_STAMINA_CHANGED);
        if (healRestore) {
            stamina.setValue(maxStamina);
        }
        if (stamina.getValue() == 0.0F) {
            onStaminaDepleted();
            fireEvent(EVENT_DIE);
        } else {
            invulnTimer = 3.0F;
            blinkPhase = 1.0F;
        }
    }

    /**
     * No cold with a type-3 powerup, a resistant skin with any hat, frost protection or the bat
     * hat. A new cold sets sneeze intervals by level: 1 gives 20-25 s, 2 gives 15-20, 3 gives
     * 10-15, 4 or more gives 5-9; levels below 1 keep the old range.
     */
    public void catchCold(int level) {
        if (canUseSkill(3)) {
            return;
        }
        if (isColdResistantSkin() && getHat() != null) {
            return;
        }
        if (hasEffect(FrostProtection.class)) {
            return;
        }
        if (getHat() != null && getHat().getId() == Hat.batHatId) {
            return;
        }
        if (coldTimer <= 0.0F) {
            coldTimer = 1.0F;
            scheduler.addOneShot(1.0F, () -> refreshIdle());
            if (level == 1) {
                sneezeMin = 20.0F;
                sneezeMax = 25.0F;
            } else if (level == 2) {
                sneezeMin = 15.0F;
                sneezeMax = 20.0F;
            } else if (level == 3) {
                sneezeMin = 10.0F;
                sneezeMax = 15.0F;
            } else if (level >= 4) {
                sneezeMin = 5.0F;
                sneezeMax = 9.0F;
            }
            sneezeTimer = MathUtils.random(sneezeMin, sneezeMax);
        }
        // Every exposure renews the cold to 1 s, even when one is already running.
        coldTimer = 1.0F;
    }

    /**
     * Wall reactions by state: a slip ends, a run tests for crawling only just after an
     * InvisibleBody overlap, a burning hero turns round, and a diver within 5 px of the surface
     * climbs out.
     */
    @Override
    public void onWallHit(Array contacts) {
        super.onWallHit(contacts);
        AnimState current = state;
        if (current == slipState) {
            setState(idleState, true);
        } else if (current == runState) {
            if (crawlCheckTimer > 0.0F) {
                updateCrawl();
            }
        } else if (current == burntState) {
            if (getScaleX() > 0.0F) {
                setScaleX(-1.0F);
                setMoveDirection(-1.0F);
            } else {
                setScaleX(1.0F);
                setMoveDirection(1.0F);
            }
        } else if (current == diveMoveState && getWaterBody() != null && getWaterBody().getTop() - getY() < 5.0F) {
            climbOutOfWater();
        }
        // A single box contact (shape type 0) rising above the feet and overlapping on the facing
        // side makes the hero unattackable for 0.1 s.
        if (contacts != null && contacts.size == 1) {
            GameActor wall = (GameActor) contacts.first();
            if (wall.getShapeType() == 0 && wall.getTop() > getBottom()) {
                if (getScaleX() > 0.0F) {
                    if (wall.getLeft() < getRight()) {
                        wallBumpTimer = 0.1F;
                    }
                } else if (wall.getRight() > getLeft()) {
                    wallBumpTimer = 0.1F;
                }
            }
        }
    }

    @Override
    public boolean isBurning() {
        return state == burntState;
    }

    public void setColdTimer(float time) {
        coldTimer = time;
    }

    /**
     * Runs after the skeleton has moved, so the props, lantern and beam follow this frame's bones.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (heldItemImage != null) {
            // Held item and attached actor are centred 13 px along the aim bone and turned with
            // it.
            float rotation = aimBone.getWorldRotationX();
            tmpVector.set(13.0F, 0.0F);
            tmpVector.rotateDeg(rotation);
            float x = aimBone.getWorldX() + tmpVector.x;
            float y = aimBone.getWorldY() + tmpVector.y;
            heldItemImage.setRotation(rotation);
            Actor item = heldItemImage;
            item.setPosition(x - item.getWidth() / 2.0F, y - heldItemImage.getHeight() / 2.0F);
        }
        if (attachedActor != null) {
            float rotation = aimBone.getWorldRotationX();
            tmpVector.set(13.0F, 0.0F);
            tmpVector.rotateDeg(rotation);
            float x = aimBone.getWorldX() + tmpVector.x;
            float y = aimBone.getWorldY() + tmpVector.y;
            attachedActor.setRotation(rotation);
            Actor attached = attachedActor;
            attached.setPosition(x - attached.getWidth() / 2.0F, y - attachedActor.getHeight() / 2.0F);
        }
        if (lantern != null) {
            updateLanternPosition();
        }
        // The beam starts at offset (15, 14) from the head bone, turned by the head's rotation
        // minus 90; transformed and untransformed drawing need different x and mirroring when
        // facing left.
        if (laserBeam != null) {
            tmpVector.x = 15.0F;
            tmpVector.y = 14.0F;
            if (!isTransform() && getScaleX() < 0.0F) {
                tmpVector.x = -tmpVector.x;
            }
            float rotation = headBone.getWorldRotationX() - 90.0F;
            tmpVector.rotateDeg(rotation);
            float x;
            if (isTransform()) {
                if (getScaleX() < 0.0F) {
                    x = getX() - headBone.getWorldX();
                    tmpVector.x = -tmpVector.x;
                    rotation = 180.0F - rotation;
                } else {
                    x = getX() + headBone.getWorldX();
                }
                laserBeam.setY(getY() + headBone.getWorldY() + tmpVector.y);
            } else {
                if (getScaleX() < 0.0F) {
                    x = headBone.getWorldX();
                    rotation += 180.0F;
                } else {
                    x = headBone.getWorldX();
                }
                laserBeam.setY(headBone.getWorldY() + tmpVector.y);
            }
            laserBeam.setX(x + tmpVector.x);
            laserBeam.setRotation(rotation);
        }
        // While slinging, head and neck are straightened, the hero turns toward slingshotDir, and
        // the neck takes its angle clamped to -35..25 degrees.
        if (slinging) {
            neckBone.setRotationOverride(0.0F);
            headBone.setRotationOverride(0.0F);
            if (getScaleX() > 0.0F && slingshotDir.x < 0.0F) {
                setScaleX(-1.0F);
            } else if (getScaleX() < 0.0F && slingshotDir.x > 0.0F) {
                setScaleX(1.0F);
            }
            float angle;
            if (getScaleX() > 0.0F) {
                angle = slingshotDir.angleDeg(Vector2.X);
            } else {
                angle = 180.0F - slingshotDir.angleDeg(Vector2.X);
            }
            if (angle > 180.0F) {
                angle -= 360.0F;
            }
            if (angle > 25.0F) {
                angle = 25.0F;
            }
            if (angle < -35.0F) {
                angle = -35.0F;
            }
            neckBone.setRotationOverride(angle);
            aimAngle = angle;
        }
    }

    /**
     * With skill 2 damage is halved, and vertical knock is halved too unless the input pushes
     * against the hit, moving right while pushed left or the reverse.
     */
    @Override
    public int attack(GameActor attacker, float damage, float velocityX, float velocityY) {
        if (!isDead()) {
            lastAttacker = attacker;
        }
        if (canUseSkill(2)) {
            damage *= 0.5F;
            if ((!(lastMoveInput > 0.0F) || !(velocityX < 0.0F)) && (!(lastMoveInput < 0.0F) || !(velocityX > 0.0F))) {
                velocityY *= 0.5F;
            }
        }
        // A miner hat turns a falling object or rock from above into the helming clip and no
        // damage, unless already helming, stuck or crawling.
        if (state != helmingState && !isStuck() && !isCrawling() && (attacker instanceof FallingObject || attacker instanceof RockFall.Rock)
                && attacker.getY() > getY() && hasMinerHat()) {
            setVelocityY(-100.0F);
            setState(helmingState, true);
            return 0;
        }
        int result = super.attack(attacker, damage, velocityX, velocityY);
        if (result == 1 && MathUtils.randomBoolean(0.8F)) {
            SoundManager.getInstance().play(voicePrefix + "hr_hurt");
        }
        return result;
    }

    @Override
    public boolean isCrawling() {
        return crawling;
    }

    /**
     * Indexes 1 to 4 play "talk", "kun2", "laugh" and "laugh2" once, then loop plain idle at 0.4;
     * other indexes do nothing.
     */
    @Override
    public void onAnimEvent(int eventIndex) {
        if (eventIndex == 1) {
            animation.setAnimationWithListener("talk", false, 1.0F, new SpineActor.CompleteListener() {
                @Override
                public void onComplete() {
                    Hero.this.animation.setAnimation("idle", true, 0.4F);
                }
            });
        } else if (eventIndex == 2) {
            animation.setAnimationWithListener("kun2", false, 1.0F, new SpineActor.CompleteListener() {
                @Override
                public void onComplete() {
                    Hero.this.animation.setAnimation("idle", true, 0.4F);
                }
            });
        } else if (eventIndex == 3) {
            animation.setAnimationWithListener("laugh", false, 1.0F, new SpineActor.CompleteListener() {
                @Override
                public void onComplete() {
                    Hero.this.animation.setAnimation("idle", true, 0.4F);
                }
            });
        } else if (eventIndex == 4) {
            animation.setAnimationWithListener("laugh2", false, 1.0F, new SpineActor.CompleteListener() {
                @Override
                public void onComplete() {
                    Hero.this.animation.setAnimation("idle", true, 0.4F);
                }
            });
        }
    }

    public boolean hasLaserGlasses() {
        return laserTarget != null;
    }

    /**
     * The hero comes back into the level with a bound: he springs off at (x, y) and slides free
     * of the ground's friction, as a knock-back carries him, until the next move stops him.
     */
    public void setSpawnBounds(float x, float y) {
        setVelocity(x, y);
        friction = 0.05F;
    }

    /**
     * A 9999 s movement lock holds the hero still until endDance clears it 10 s later.
     */
    public void startDance() {
        setVelocity(0.0F, 0.0F);
        setState(danceState, true);
        lockMovement(9999.0F);
        setMoveDirection(0.0F);
        scheduler.addOneShot(10.0F, () -> endDance());
    }

    /**
     * Being hit unglues the hero and blocks hitting targets for 0.1 s; if canTakeHit refuses,
     * nothing else happens and 0 is returned.
     */
    @Override
    public int attackWithType(GameActor source, float damage, float velocityX, float velocityY, int hitType) {
        retreatTimer = 0.0F;
        if (isGlued()) {
            unglue();
            pickupCooldown = 0.1F;
        }
        if (!canTakeHit(source)) {
            return 0;
        }
        int result = super.attackWithType(source, damage, velocityX, velocityY, hitType);
        if (result == 1) {
            if (source instanceof HeavyEnemy) {
                ((LevelScreen) getWorld()).shakeCamera(1.0F);
            }
            if (source instanceof Bee) {
                showBump(10.0F);
            }
            isGlued();
        }
        // The stamina and hurt events fire after any hit canTakeHit allowed, whatever the parent's
        // result; a dead hero gets checkFall 1 s later.
        fireEvent(EVENT_STAMINA_CHANGED);
        fireEvent(EVENT_HURT);
        if (isDead()) {
            scheduler.addOneShot(1.0F, () -> checkFall());
        }
        // A carried actor is dropped: pushed out of walls, thrown 400 px/s up and 400 beyond the
        // hit's horizontal speed in its direction, not colliding for 0.3 s.
        GameActor carried = carriedActor;
        if (carried != null) {
            pushOutOfWall(carried);
            carriedActor.setVelocityY(400.0F);
            if (velocityX > 0.0F) {
                carriedActor.setVelocityX(velocityX + 400.0F);
            } else {
                carriedActor.setVelocityX(velocityX - 400.0F);
            }
            carriedActor.setCollidable(false);
            GameActor dropped = carriedActor;
            scheduler.addOneShot(0.3F, () -> enableCollision(dropped));
            setCarried(null);
        }
        return result;
    }

    /**
     * During a ground attack the hero can still turn; when glued he only turns, with a 50 px/s
     * nudge in the air.
     */
    public void moveInput(float direction) {
        if (isFrozen()) {
            return;
        }
        if (state == attackState) {
            if (direction > 0.0F) {
                setScaleX(1.0F);
            } else if (direction < 0.0F) {
                setScaleX(-1.0F);
            }
        }
        if (!canMove()) {
            return;
        }
        if (isGlued()) {
            if (direction > 0.0F) {
                setScaleX(1.0F);
            } else if (direction < 0.0F) {
                setScaleX(-1.0F);
            }
            if (isFalling()) {
                if (direction > 0.0F) {
                    setVelocityX(50.0F);
                } else if (direction < 0.0F) {
                    setVelocityX(-50.0F);
                }
            }
        } else {
            if (retreatTimer > 0.0F && direction == 0.0F) {
                setMoveDirection(0.0F);
            }
            // The run state is left when a run-back starts or stops, so the run clip is chosen
            // again with or without "run_back".
            float wasRetreating = retreatTimer;
            boolean runBack = shouldRunBack(direction);
            if (wasRetreating > 0.0F && !runBack && state == runState) {
                setStateNoForce(idleState);
            }
            if (wasRetreating <= 0.0F && runBack && state == runState) {
                setStateNoForce(idleState);
            }
            setMoveDirection(direction);
            // Releasing the input brakes only on the ground after more than 1.3 s of running above
            // 300 px/s; any input during the brake cancels it to idle.
            if (!isFalling() && state == runState && lastMoveInput != 0.0F && direction == 0.0F && runTimer > 1.3F && Math.abs(getVelocityX()) > 300.0F) {
                setStateNoForce(brakeState);
            }
            lastMoveInput = direction;
            if (direction != 0.0F && state == brakeState) {
                setState(idleState, true);
            }
        }
    }

    /**
     * Without dive ability the hero drowns; with it he dives, puts on dive gear and takes the dive
     * hit shape.
     */
    @Override
    protected void onEnterWater(WaterBody water) {
        super.onEnterWater(water);
        if (!canDive) {
            AnimState current = state;
            AnimState drowning = drowningState;
            if (current != drowning) {
                setState(drowning, true);
            }
        } else {
            setDiving(true);
            equipDiveGear();
            setState(diveMoveState, true);
            setDiveShape();
            outOfWater = false;
            fireEvent(CharacterActor.EVENT_DIVE);
        }
        if (isGlued()) {
            unglue();
        }
    }

    /**
     * Ignored while the hero can recover; otherwise the hit lands, he faces the enemy, and both
     * attack cooldown and invulnerability are cleared so he can act and be hit again at once.
     */
    public void hitByEnemy(BaseEnemy enemy, float velocityX, float velocityY) {
        if (canRecover()) {
            return;
        }
        attackWithType(enemy, 0.0F, velocityX, velocityY, 1);
        if (enemy.getX() < getX()) {
            setScaleX(-1.0F);
        } else {
            setScaleX(1.0F);
        }
        setAttackCooldown(0.0F);
        invulnTimer = 0.0F;
        scheduler.addOneShot(0.2F, () -> fireIdleEventAfterHit());
    }

    /**
     * Glues for 5 s with the given trap image under the feet; a voice follows 0.2 s later half of
     * the time.
     */
    public void glueWithTrap(Image trap) {
        setMoveDirection(0.0F);
        glueTimer = 5.0F;
        setMoveDirection(0.0F);
        setState(gluedState, true);
        if (MathUtils.randomBoolean(0.5F)) {
            scheduler.addOneShot(0.2F, () -> playGluedVoice());
        }
        stuckTrap = trap;
        addActor(trap);
        stuckTrap.setY(-getHeight() / 2.0F);
        Actor trapImage = stuckTrap;
        trapImage.setX(-trapImage.getWidth() / 2.0F + 3.0F);
        fireEvent(EVENT_GLUE);
        SoundManager.getInstance().play("hero_glue");
    }

    /**
     * In the air the hero bounces 400 px/s up and away from his facing; on the ground only the
     * bounced clip plays.
     */
    @Override
    public void bounceBack() {
        if (isFalling()) {
            setVelocityY(400.0F);
            if (getScaleX() < 0.0F) {
                setVelocityX(400.0F);
            } else {
                setVelocityX(-400.0F);
            }
            setState(bouncedAirState, true);
        } else {
            setState(bouncedState, true);
        }
    }

    public void setTickled(boolean tickled) {
        if (tickled) {
            setState(tickleState, true);
        } else {
            setState(idleState, true);
        }
    }

    public void startGive() {
        setMoveDirection(0.0F);
        setState(giveState, true);
    }

    @Override
    public boolean isIdle() {
        return state == idleState;
    }

    /**
     * Sticking uses gluedState with time scale 0 and no glueTimer, so isStuck holds through the
     * state alone until setStuck(false).
     */
    @Override
    public void setStuck(boolean stuck) {
        if (stuck) {
            setState(gluedState, true);
            setTimeScale(0.0F);
            setVelocity(0.0F, 0.0F);
        } else {
            setState(idleState, true);
            setTimeScale(1.0F);
        }
    }

    /**
     * Like glueWithTrap but with a built-in glue image, made only if no trap image is already
     * shown.
     */
    public void glueWithImage() {
        setMoveDirection(0.0F);
        glueTimer = 5.0F;
        setMoveDirection(0.0F);
        setState(gluedState, true);
        if (MathUtils.randomBoolean(0.5F)) {
            scheduler.addOneShot(0.2F, () -> playGlueVoice());
        }
        if (stuckTrap == null) {
            addActor(stuckTrap = ImageFactory.atlasImage(Atlases.levelAtlas, "glue2"));
            stuckTrap.setY(-getHeight() / 2.0F - 10.0F);
            Actor trapImage = stuckTrap;
            trapImage.setX(-trapImage.getWidth() / 2.0F + 3.0F);
        }
        fireEvent(EVENT_GLUE);
        SoundManager.getInstance().play("hero_glue");
    }

    /**
     * Freezing ends any burn first, so a frozen hero is never burning.
     */
    @Override
    public void freeze(float duration) {
        if (isBurning()) {
            endBurn();
        }
        super.freeze(duration);
    }

    /**
     * An InvisibleBody opens a 0.1 s window for crawl checks on wall hits; a NoIdleZone keeps
     * restarting the idle timer.
     */
    @Override
    public void onOverlap(GameActor other) {
        super.onOverlap(other);
        if (other instanceof InvisibleBody) {
            if (!slinging) {
                crawlCheckTimer = 0.1F;
            }
        } else if (other instanceof NoIdleZone) {
            idleTimer = 0.0F;
        } else if (other instanceof ShockZone) {
            // A shock zone shocks and turns the hero round unless he is crawling, stuck or wearing
            // the miner hat.
            if (!isCrawling() && !isStuck()) {
                Hat hat = getHat();
                if (hat == null || hat.getId() != Hat.minerHatId) {
                    tryShock();
                    setScaleX(-getScaleX());
                }
            }
        } else if (other instanceof BoostZone) {
            ((BoostZone) other).activate();
            boostTimer = 1.0F;
        } else if (canTakeHit(other) && other instanceof ItchParticle) {
            other.destroy();
            if ((!isHeroType(9) || !hasHat(Hat.advHatId)) && !isStuck() && !isDiving()) {
                AnimState current = state;
                AnimState itch = itchState;
                if (current != itch) {
                    setState(itch, true);
                }
            }
        } else if (canTakeHit(other) && other instanceof CatchArea) {
            other.destroy();
            // A catch area above the hero hits him, one below glues him with a bandage trap;
            // particles are spawned on both sides either way.
            if (other.getY() > getY()) {
                hitFrom(other, 1.0F);
            } else {
                glueWithTrap(ImageFactory.atlasImage(Atlases.levelAtlas, "bandage_trap"));
            }
            ((LevelScreen) getWorld()).spawnParticles(3, getRight(), getBottom() + 10.0F, 1.0F, 0.0F, getZIndex() + 1, 1.0F);
            ((LevelScreen) getWorld()).spawnParticles(3, getLeft(), getBottom() + 10.0F, -1.0F, 0.0F, getZIndex() + 1, 1.0F);
        }
    }

    /**
     * Returns false only when a new target is given while one is already set. Wearing laser
     * glasses takes off the bat hat, and setHat refuses the bat hat while they are worn.
     */
    public boolean setLaserTarget(LaserTarget target) {
        if (target != null && laserTarget != null) {
            return false;
        }
        laserTarget = target;
        if (target == null) {
            animation.getSkeleton().setAttachment("laser_glasses", null);
        } else {
            animation.getSkeleton().setAttachment("laser_glasses", "hero/laser");
            Hat hat = getHat();
            if (hat != null && hat.getId() == Hat.batHatId) {
                setHat(null);
            }
        }
        return true;
    }

    /**
     * Grabbed means a looping clip, a 10 s movement lock and no collision; release undoes all
     * three.
     */
    @Override
    public void setHeld(boolean held) {
        if (held) {
            setState(grabbedState, true);
            lockMovement(10.0F);
            setCollidable(false);
        } else {
            setState(idleState, true);
            lockMovement(0.0F);
            setCollidable(true);
        }
    }

    public void setControlLock(float time) {
        controlLock = time;
    }

    /** Holds the hero's moves, actions and jumps (canMove, canAct, jumpWithSpeed) for the time. */
    public void lockMovement(float time) {
        actionLock = time;
    }

    public void setLongNose(boolean longNose) {
        if (longNose) {
            animation.getSkeleton().setAttachment("nose", "long_nose");
        } else {
            animation.getSkeleton().setAttachment("nose", null);
        }
    }

    public void startSlingshotAim() {
        setMoveDirection(0.0F);
        setMoveDirection(0.0F);
        setState(slingshotLaunchState, true);
    }

    /**
     * Hat-wearing heads use the "head_hat" attachment; the bat hat is refused while laser glasses
     * are on.
     */
    @Override
    public void setHat(Hat hat) {
        if (laserTarget != null && hat != null && hat.getId() == Hat.batHatId) {
            return;
        }
        super.setHat(hat);
        if (hat != null) {
            animation.getSkeleton().setAttachment("head", "head_hat");
        } else {
            animation.getSkeleton().setAttachment("head", "head");
        }
    }

    public boolean tryDodge() {
        if (isFalling()) {
            return false;
        }
        if (setStateNoForce(dodgeState)) {
            return true;
        }
        return false;
    }

    public void startRub() {
        setState(rubState, true);
    }

    @Override
    public void enterIdle() {
        setState(idleState, true);
    }

    public void resetFlash() {
        getColor().a = 1.0F;
        invulnTimer = 0.0F;
    }

    @Override
    protected boolean canHitTarget(GameActor target) {
        if (pickupCooldown > 0.0F) {
            return false;
        }
        if (isStuck()) {
            return false;
        }
        if (isCrawling()) {
            return false;
        }
        if (target instanceof ShieldedEnemy) {
            return false;
        }
        if (carriedActor != null) {
            return false;
        }
        if (target instanceof KuntiEnemy && ((KuntiEnemy) target).isUntouchable()) {
            return false;
        }
        return super.canHitTarget(target);
    }

    /**
     * Small size uses 0.4 scale and jump speed 470, normal uses 797. A lit lantern is put out and
     * lit again silently so it takes the new scale.
     */
    public void setSmall(boolean small) {
        this.small = small;
        getBottom();
        if (small) {
            applySmallSize();
            weightScale = 0.4F;
            jumpSpeed = 470.0F;
            sizeScale = 0.4F;
            knockbackScale = 1.5F;
            fireEvent(EVENT_SHRINK);
        } else {
            restoreNormalSize();
            weightScale = 1.0F;
            jumpSpeed = 797.0F;
            sizeScale = 1.0F;
            knockbackScale = 1.0F;
            fireEvent(EVENT_GROW);
        }
        if (isLanternLit()) {
            setLanternLit(false, false);
            setLanternLit(true, false);
        }
    }

    public void endSlip() {
        if (state == slipState) {
            setState(idleState, true);
        }
    }

    /**
     * Sets the skin from characterNames; types 6 and 10 get their capes, others none. The null
     * check lets this run before the skeleton exists.
     */
    public void setHeroType(int type) {
        heroType = type;
        SpineActor skeletonActor = animation;
        if (skeletonActor != null) {
            skeletonActor.getSkeleton().setSkin(getSkinName());
            int current = heroType;
            if (current == 6) {
                animation.getSkeleton().setAttachment("cape", "hero/bat/cape");
            } else if (current == 10) {
                animation.getSkeleton().setAttachment("cape", "hero/assasin/cape");
            } else {
                animation.getSkeleton().setAttachment("cape", null);
            }
        }
        updateCostumeEffects();
    }

    /**
     * Stuck covers glue time, freeze, grabbed, tickled and the glued state.
     */
    @Override
    public boolean isStuck() {
        if (isGlued()) {
            return true;
        }
        if (isFrozen()) {
            return true;
        }
        AnimState current = state;
        if (current == grabbedState) {
            return true;
        }
        if (current == tickleState) {
            return true;
        }
        return current == gluedState;
    }

    /**
     * Unlike drainStamina, this fires no event, gives no invulnerability and does not check for
     * death.
     */
    public void reduceStamina(float amount) {
        stamina.add(-amount);
        if (stamina.getValue() < 0.0F) {
            stamina.setValue(0.0F);
        }
    }

    /**
     * Moles are never tracked, nor enemies beyond 600 px or already listed; the idle clip is
     * chosen again as standby.
     */
    public void addNearbyEnemy(BaseEnemy enemy) {
        if (enemy instanceof MoleEnemy) {
            return;
        }
        if (Vector2.dst2(enemy.getX(), enemy.getY(), getX(), getY()) > 360000.0F) {
            return;
        }
        if (nearbyTargets.contains(enemy, true)) {
            return;
        }
        nearbyTargets.add(enemy);
        if (state == idleState) {
            setState(idleState, true);
        }
    }

    /**
     * The setup pose holds no weapon and none of what the hero wears: the one he holds goes back
     * into his hand, and his costume (the type's cape), hat and glasses go back on.
     */
    private void restoreWeaponAttachment() {
        if (equippedWeapon != null && equippedWeapon.getAttachment() != null) {
            weaponAttach.getSkeleton().findSlot("weapon_slot").setAttachment(equippedWeapon.getAttachment());
        }
        setHeroType(heroType);
        setHat(getHat());
        setGlasses(getGlasses());
    }

    /**
     * Slinging hides the weapon and hand slots, shows the two-handed slingshot and rubber, and
     * plays the slingshot pose on track 2. Stopping restores the setup pose, then the costume,
     * weapon and mouth.
     */
    public void setSlinging(boolean slinging, Vector2 direction) {
        this.slinging = slinging;
        Slot weaponSlot = weaponAttach.getSkeleton().findSlot("weapon_slot");
        if (this.slinging) {
            if (isLanternLit()) {
                setLanternLit(false, true);
            }
            resetIdleTimer();
            slingshotDir.set(direction);
            animation.setTrackAnimation(2, "slingshot", true, 1.0F);
            weaponAttach.getSkeleton().findSlot("weapon_slot");
            weaponSlot.getColor().a = 0.0F;
            animation.getSkeleton().findSlot("hand_slot").getColor().a = 0.0F;
            animation.getSkeleton().setAttachment("hand2_slot", "hero/slingshot2");
            animation.getSkeleton().setAttachment("rubber_slot", "hero/ss_rubber");
        } else {
            animation.getSkeleton().setSlotsToSetupPose();
            restoreWeaponAttachment();
            animation.clearTrack(2);
            weaponSlot.getColor().a = 1.0F;
            animation.getSkeleton().findSlot("hand_slot").getColor().a = 1.0F;
            animation.getSkeleton().findSlot("mouth").setToSetupPose();
            animation.getSkeleton().setAttachment("hand2_slot", null);
            animation.getSkeleton().setAttachment("rubber_slot", null);
        }
    }

    /**
     * A glued jump is a 200 px/s hop that stays glued; when movement is blocked, a burning hero
     * may still jump from the ground and a sanded one climbs by depth.
     */
    @Override
    public boolean jump() {
        boolean isCrawlingNow = isCrawling();
        boolean jumped = false;
        if (isCrawlingNow) {
            return false;
        }
        boolean movable = canMove();
        float minSpeed = 0.0F;
        if (movable) {
            retreatTimer = 0.0F;
            if (isGlued()) {
                super.jumpWithSpeed(200.0F);
                setState(gluedState, true);
                SoundManager.getInstance().play("hero_jump_glue");
            } else if (super.jump()) {
                if (!isDiving()) {
                    SoundManager.getInstance().play("hero_jump");
                    if (MathUtils.randomBoolean(0.5F)) {
                        SoundManager.getInstance().play(voicePrefix + "hr_jump");
                    }
                }
                jumped = true;
            }
        } else {
            AnimState current = state;
            if (current == burntState) {
                if (!isFalling()) {
                    setVelocityY(jumpSpeed);
                }
            } else if (current == sandedState && !isFrozen()) {
                GameActor sand = sandTrap;
                if (sand != null) {
                    // Depth 25 px minus how far the sand top is above the feet, divided by 5,
                    // times 400, capped at 400 and floored at 0: 15 px gives 800, capped to 400;
                    // 23 px gives 160; 30 px gives 0.
                    float depth = (25.0F - (sand.getTop() - getBottom())) / 5.0F;
                    float speed = 400.0F;
                    float wanted = depth * 400.0F;
                    if (!(wanted > 400.0F)) {
                        speed = wanted;
                    }
                    setVelocityY(!(speed < 0.0F) ? speed : minSpeed);
                }
            }
        }
        return jumped;
    }

    /**
     * Idle is chosen again only when the last tracked enemy leaves, to drop the standby pose.
     */
    public void removeNearbyEnemy(BaseEnemy enemy) {
        Array enemies = nearbyTargets;
        int size = enemies.size;
        enemies.removeValue(enemy, true);
        if (size > 0 && nearbyTargets.size == 0) {
            if (state == idleState) {
                setState(idleState, true);
            }
        }
    }

    public void startSnoring() {
        setState(snoringState, true);
    }

    /**
     * The head override is cleared before the parent handles the new scale, so a mirrored head
     * does not keep the old angle.
     */
    @Override
    protected void scaleChanged() {
        headBone.clearRotationOverride();
        super.scaleChanged();
    }

    /**
     * A launching spring enemy touched on the ground throws the hero up at 800 px/s with a 1 s
     * attack cooldown.
     */
    @Override
    protected float getBounceSpeed(GameActor target, float speed) {
        if (!isFalling() && target instanceof SpringEnemy && ((SpringEnemy) target).isLaunching()) {
            setAttackCooldown(1.0F);
            return 800.0F;
        }
        return super.getBounceSpeed(target, speed);
    }

    /**
     * Refused while recovering, locked or grabbed. Under water diveJump is used; on mud the jump
     * is half speed.
     */
    @Override
    public boolean jumpWithSpeed(float speed) {
        if (isRecovering()) {
            return false;
        }
        if (actionLock > 0.0F) {
            return false;
        }
        if (grabbers.size > 0) {
            return false;
        }
        if (isDiving()) {
            diveJump(speed);
        } else {
            // A jump that starts in the air needs jumpEnabled, more than 300 px/s sideways, time
            // left on coyoteTimer, no upward speed and no ceiling 2 px above.
            if (isFalling()) {
                if (!jumpEnabled || !(Math.abs(getVelocityX()) > 300.0F)) {
                    return false;
                }
                if (coyoteTimer <= 0.0F) {
                    return false;
                }
                if (getVelocityY() > 0.0F) {
                    return false;
                }
                if (getWorld().hitsAny(getX(), getTop() + 2.0F, true)) {
                    return false;
                }
            }
            setVelocityY(terrainType == 1 ? speed / 2.0F : speed);
            setState(jumpState, true);
        }
        return true;
    }

    public void updateDiveAbility() {
        if (Inventory.getInstance().hasEquipment(9)) {
            canDive = true;
        }
    }

    public void setStandbyTimer(float time) {
        standbyTimer = time;
        if (state == idleState) {
            setState(idleState, true);
        }
    }

    public Array getWeapons() {
        return weapons;
    }

    public void setTired(boolean tired) {
        if (tired) {
            setState(tiredState, true);
        } else {
            setState(idleState, true);
        }
    }

    public GameActor getCarriedActor() {
        return carriedActor;
    }

    /**
     * No lantern item, an empty lantern asked to light, a stuck hero or the respawn guard all
     * leave the lantern as it is.
     */
    public void setLanternLit(boolean lit, boolean playSound) {
        FlagEquipment lanternItem = Inventory.getInstance().getFlagEquipment();
        if (lanternItem == null) {
            return;
        }
        if (lanternItem.getCharge() == 0.0F && lit) {
            return;
        }
        if (isStuck()) {
            return;
        }
        if (respawnGuard > 0.0F) {
            return;
        }
        lanternLit = lit;
        // Putting it out resets the slots to setup pose and restores costume and weapon, re-enters
        // the state for the pose, and gives the hand IK full mix again.
        if (!lit) {
            Actor oldLantern = lantern;
            if (oldLantern != null) {
                oldLantern.remove();
                lantern = null;
            }
            animation.getSkeleton().setSlotsToSetupPose();
            restoreWeaponAttachment();
            setState(state, true);
            fireEvent(EVENT_LANTERN_OFF);
            handConstraint.setMix(1.0F);
            if (playSound) {
                SoundManager.getInstance().play("lamp_off");
            }
        } else {
            // The lantern is an image plus a looping flame sprite (frames 0, 1, 2, 1), added
            // hidden and shown 0.05 s later.
            lantern = new Group();
            Actor lanternImage = ImageFactory.atlasImage(Atlases.levelAtlas, "lantern");
            lantern.addActor(lanternImage);
            lanternImage.setX(-lanternImage.getWidth() + 5.0F);
            lanternImage.setY(-lanternImage.getHeight() - 6.0F);
            SpriteActor fire = new SpriteActor(new app.screen.Animation(Atlases.levelAtlas.findRegion("lantern_fire"), 10, 12));
            fire.getAnimation().setFrameDuration(12);
            fire.getAnimation().playFrames(new int[]{0, 1, 2, 1}, true);
            lantern.addActor(fire);
            fire.setX(lanternImage.getX(1));
            fire.setY(lanternImage.getY(1) + 2.0F);
            updateLanternScale();
            addActor(lantern);
            lantern.setVisible(false);
            scheduler.addOneShot(0.05F, () -> showLantern());
            setState(state, true);
            fireEvent(EVENT_LANTERN_ON);
            if (playSound) {
                SoundManager.getInstance().play("lamp_on");
            }
        }
        idleTimer = 0.0F;
    }

    public boolean isDiving() {
        return diving;
    }

    public void setDiving(boolean diving) {
        this.diving = diving;
    }

    /**
     * Returns the live list, not a copy; callers that change it change the hero's targets.
     */
    @Override
    public Array getNearbyEnemies() {
        return nearbyTargets;
    }

    @Override
    public void setSanded(boolean sanded, GameActor sand) {
        super.setSanded(sanded, sand);
        if (sanded) {
            setState(sandedState, true);
        } else {
            setState(idleState, true);
        }
    }

    public int getRage() {
        return rageCounter.intValue();
    }

    public boolean tryEnergize() {
        if (!canAct()) {
            return false;
        }
        return setStateNoForce(weaponEnergizeState);
    }

    /**
     * Losing the shield also stores shield 0 in GamePrefs.
     */
    @Override
    public void setShield(Costume shield) {
        super.setShield(shield);
        if (shield == null) {
            GamePrefs.getInstance().setShield(0);
        }
    }

    public Actor getLaserTarget() {
        return laserTarget;
    }

    public void startWeaponUp() {
        setMoveDirection(0.0F);
        setState(weaponUpState, true);
    }

    public int getLastAttackType() {
        return lastAttackType;
    }

    /**
     * Refused when already shocked; otherwise the shock state is tried and its result returned.
     */
    public boolean tryShock() {
        AnimState current = state;
        AnimState shock = shockState;
        if (current == shock) {
            return false;
        }
        return setStateNoForce(shock);
    }

    public GameActor getLastHitter() {
        return lastAttacker;
    }

    /**
     * Queues sitOn 1 s later only when idle, not cold and not already queued; sitOn checks the
     * position again then.
     */
    public void scheduleSit(GameActor seat, int direction) {
        if (state == idleState && !isCold() && !sitScheduled) {
            sitScheduled = true;
            scheduler.addOneShot(1.0F, () -> sitOn(seat, direction));
        }
    }
}
