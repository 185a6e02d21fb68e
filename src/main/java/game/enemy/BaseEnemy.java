/*
 * Base for the game's enemies: it starts each one hidden and invisible, reveals it, has it watch
 * for and strike at the player, takes hits and fades it out on death. The constructor sets the
 * state listeners and applies level tuning from SpawnData, then hides the enemy. Given the player,
 * scanForTarget either reveals a hidden enemy through beginChase and beginStalk, or keeps or drops
 * it on the player through startAttack and resetTarget. Each frame update runs the hidden-state
 * checks or the decision, target, ability and idle timers, or the dying fade, and then the health
 * bar, sound timer and bounds. Hitbox children follow the body through positionChanged, refresh
 * and onRemoved, and the many empty hooks are for enemy classes to override.
 */
package game.enemy;

import app.ai.Behavior;
import app.ai.FallDespawnBehavior;
import app.ai.WaypointPathBehavior;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.game4.SoundManager;
import app.game4.UiUtils;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import cosmetics.Glasses;
import game.level.CatchArea;
import game.level.LevelScreen;
import effects.BoneStepEffect;
import game.objects.GameObject;
import java.util.Iterator;
import app.maps.MapUtils;

public abstract class BaseEnemy extends CharacterActor {

    /**
     * Event ids are drawn from IdGenerator once, when the class loads, and passed to fireEvent at
     * the points below.
     */
    public static final int EVENT_REVEAL = IdGenerator.nextId();

    public static final int EVENT_MOVE = IdGenerator.nextId();

    public static final int EVENT_ATTACK = IdGenerator.nextId();

    public static final int EVENT_RESET = IdGenerator.nextId();

    public static final int EVENT_DEATH = IdGenerator.nextId();

    public static final int EVENT_TARGET_SET = IdGenerator.nextId();

    public static final int EVENT_TARGET_CLEAR = IdGenerator.nextId();

    public static final int EVENT_JUMP = IdGenerator.nextId();

    public static final int EVENT_HIDE = IdGenerator.nextId();

    public static final int EVENT_ALERT = IdGenerator.nextId();

    /**
     * The constructor gives hide, show, alert, laugh and recover enter listeners; chase, strike,
     * stalk, jump start and close attack get none here, so enemy classes supply them.
     */
    protected final AnimState hideState = new AnimState("hide");

    protected final AnimState showState = new AnimState("show");

    protected final AnimState laughState = new AnimState("laugh");

    protected final AnimState alertState = new AnimState("alert");

    protected final AnimState recoverState = new AnimState("recover");

    protected final AnimState chaseState = new AnimState("chase");

    protected final AnimState strikeState = new AnimState("strike");

    protected final AnimState stalkState = new AnimState("stalk");

    protected final AnimState jumpStartState = new AnimState("jump_start");

    protected final AnimState closeAttackState = new AnimState("close_attack");

    /**
     * Added as a child in refresh and placed above the body; showIndicator shows it for 2 s after
     * a hit, and it is hidden from the start and once the enemy is dead.
     */
    private final HealthBar healthBar = new HealthBar();

    protected SpawnData spawnData;
    /**
     * Read by beginStalk: true fades the reveal in from alpha 0.2, false shows it at full alpha.
     */
    private boolean animateSpawn = true;

    /**
     * Counts hits landed on characters (onTargetLost with a CharacterActor); notifyChildren plays
     * the shout only when it reaches exactly 1.
     */
    protected int hitCount;

    /**
     * Holds one BoneStepEffect from the constructor; addSpawnItem appends, shuffleSpawns reorders
     * and clearSpawnQueue empties it.
     */
    protected Array spawnList = new Array<>();

    /**
     * Grows by delta each frame, so 999 means no recent hit. onTargetLost sets it to 0 and attack
     * sets it to 2; updateTilt reacts only while it is below 1.
     */
    protected float lastHitTimer = 999f;

    /**
     * Whole seconds from 10 to 20, as MathUtils.random(int, int) includes both ends; on expiry
     * playAlert runs and a new span is drawn.
     */
    protected float idleTimer;

    /**
     * With tags and a target, counts down and triggers a reach check each time it drops below 0,
     * then restarts at 1 s. Level 2 and up, and onSpecialEvent, set it to 0 so the first check
     * comes on the next frame.
     */
    protected float abilityTimer = 1f;

    protected CharacterActor target;

    /** Top speed while the enemy has a target; 0 leaves maxSpeed alone. */
    protected float runSpeed;

    /** Top speed while the enemy has no target; 0 leaves maxSpeed alone. */
    protected float walkSpeed;

    protected boolean flag;

    /**
     * startAttack restores it to 1 s, so scans must confirm the target at least once a second;
     * when it runs out the target is dropped. It then stays negative, which makes the next
     * startAttack count as a new sighting.
     */
    private float targetTimer;

    /**
     * A private copy made in setBounds; when set, keepInBounds runs at the end of each update.
     */
    private Rectangle bounds;

    /**
     * Hitboxes registered by addChild: positionChanged places them, refresh adds them to the world
     * and onRemoved takes them out.
     */
    private Array children = new Array<>();

    /** Set while a strike on one of its hitboxes is handed to it (Hitbox.onContact). */
    boolean struckOnHitbox;

    /**
     * Counts down from 1 s after triggerFade; the fade branch of update darkens the skeleton while
     * it runs and ends the enemy once it reaches 0.
     */
    private float fadeTimer;

    /**
     * Set to 0.2 s by beginChase for a reveal-on-contact enemy that overlaps its target; the
     * hidden branch of update counts it down.
     */
    private float chaseTimer;

    private boolean fading;

    protected boolean alive = true;

    /**
     * A snapshot of the target's position, renewed on each decision tick and not every frame.
     */
    protected final Vector2 targetPosition = new Vector2();

    protected String name = "";

    /**
     * On expiry update fires EVENT_MOVE and restarts it at decisionInterval; resetTarget sets it
     * to resetDelay and turnAround to 1.8 s, which holds off the next tick.
     */
    protected float decisionTimer;

    /**
     * The health bar's y is half the body height plus this, 20 by default.
     */
    protected float indicatorOffset = 20f;

    /**
     * When false, showIndicator never shows the health bar.
     */
    private boolean alertFlag = true;

    private boolean chaseEnabled = true;

    protected boolean soundEnabled = true;

    /**
     * Starts at 10 so both the 0.4 s gap of playSound and the 2 s gap of playAlert are already
     * met.
     */
    private float soundTimer = 10f;

    /**
     * The horizontal reach of the hidden scan and the distance passed to canReach there.
     */
    protected float sightRange = 400;

    /**
     * Window for the hidden scan: the player's bottom minus the enemy's bottom must lie between
     * -100 and 64 unless the two overlap.
     */
    protected float jumpUpReach = 64f;

    protected float jumpDownReach = -100f;

    /**
     * Attack distance toward the side the enemy faces; range applies behind it. maxRange is also
     * the sight distance of canSeeTarget and of the ability reach check.
     */
    protected float maxRange = 500f;

    protected float range = 300f;

    /**
     * Vertical window for an attack: the player's bottom minus the enemy's bottom must lie between
     * -128 and 128, bounds excluded.
     */
    protected float attackReachUp = 128f;

    protected float attackReachDown = -128f;

    /**
     * A hidden enemy with this off never reacts to the player in scanForTarget.
     */
    private boolean canTurn = true;

    /** Whether a walking enemy turns back where the ground ends ahead of it. */
    protected boolean turnAtEdges = true;

    /**
     * The sight origin relative to the enemy; canSeeTarget mirrors its x when the enemy faces
     * left.
     */
    protected final Vector2 eyeOffset = new Vector2();

    /**
     * Plays the file given by key through SoundManager; notifyChildren calls it after the spawn's
     * shout delay.
     */
    private static void clearShout(String key) {
        SoundManager.getInstance().playFile(key);
    }

    public BaseEnemy(SpawnData spawnData) {
        // A random int from 10 to 20, in seconds.
        idleTimer = MathUtils.random(10, 20);
        this.spawnData = spawnData;
        // Entering hideState plays "idle" once, where the skeleton has it.
        hideState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int previous) {
                if (animation != null && animation.hasAnimation("idle")) {
                    animation.setAnimation("idle", false, 1f);
                }
            }
        });
        // Entering showState loops "idle"; updateTilt returns the enemy to idle a second later.
        showState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int previous) {
                if (animation != null) {
                    animation.setAnimation("idle", true, 1f);
                }
            }
        });
        idleState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int previous) {
            }
        });
        // A strike of an enemy whose class gives the inherited attack state no listener plays
        // "attack" where the skeleton has it, and the enemy stands idle again half a second later.
        attackState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int previous) {
                scheduler.addOneShot(0.5f, () -> {
                    if (state == attackState) {
                        setState(idleState, true);
                    }
                });
                if (animation != null && animation.hasAnimation("attack")) {
                    animation.setAnimation("attack", false, 1f);
                }
            }
        });
        // The alert state passes straight on to idle, so a reveal with a target ends in idle.
        alertState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int previous) {
                setState(idleState, true);
            }
        });
        // The laugh of playAlert, for an enemy whose class gives the inherited laugh state no
        // listener: it plays "laugh" once and the enemy stands idle again when it completes (at
        // once with no skeleton, as the mole's sprite).
        laughState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int previous) {
                if (animation != null) {
                    animation.setAnimationWithListener("laugh", false, 1f, () -> setState(idleState, true));
                } else {
                    setState(idleState, true);
                }
            }
        });
        // The landing of an enemy whose class gives the landing state no listener: it stands idle
        // again at once, as no transition leads from landing to idle.
        landingState.setEnterListener(previous -> setState(idleState, true));
        // The recover state passes straight on to idle, as the alert state does.
        recoverState.setEnterListener(new AnimState.EnterListener() {
            @Override
            public void onEnter(int previous) {
                setState(idleState, true);
            }
        });
        // Level tuning runs here in the base constructor, before the subclass's field initializers
        // and constructor body, so a subclass that assigns these fields later overrides it.
        // decisionInterval and resetDelay, though declared further down, already hold 0.5 and 2
        // here.
        int level = spawnData.level;
        if (level >= 2) {
            abilityTimer = 0f;
        }
        if (level >= 5) {
            // Level 5 and up only raise weaker values: range 300 becomes 500, maxRange 500 becomes
            // 600, decisionInterval 0.5 becomes 0.2 and resetDelay 2 becomes 1.
            if (maxStamina < 5f) {
                setMaxStamina(5f);
            }
            if (maxRange < 600f) {
                maxRange = 600f;
            }
            if (range < 500f) {
                range = 500f;
            }
            if (decisionInterval > 0.2f) {
                decisionInterval = 0.2f;
            }
            if (resetDelay > 1f) {
                resetDelay = 1f;
            }
        }
        // Starts hidden (alpha 0, not collidable, hideState); initialize repeats this for classes
        // that set their own listeners afterward.
        hide();
        healthBar.setVisible(false);
        // Show is made reachable from hide, and laugh from idle, which playAlert relies on as it
        // does not force the state.
        hideState.addTransition(showState);
        idleState.addTransition(laughState);
        spawnList.add(new BoneStepEffect());
        // The map object's drop_weapon property, false where it is missing.
        weaponDropped = MapUtils.getBoolean(spawnData.mapObject.getProperties(), "drop_weapon", false);
    }

    public abstract int getKind();

    /**
     * The damage passed to the other actor's attack in attackTarget.
     */
    protected float attackStrength = 1;

    /**
     * Turns toward the actor and enters attackState, then applies a knock to a character away from
     * this enemy. An effect of 1 counts as a hit (onTargetLost, onHitTargets); any other value,
     * including 0 for an actor that is not a character, counts as a miss. onAttackEnd runs in both
     * cases, and the effect is returned.
     */
    public int attackTarget(GameActor actor) {
        // In the base isFacingPlayer is false, so this always runs: the enemy faces the actor and
        // drops any speed that carries it away from the actor.
        if (isFacingAway()) {
            if (actor.getX() > getX()) {
                setScaleX(1);
                if (getVelocityX() < 0) {
                    setVelocityX(0);
                }
            } else {
                setScaleX(-1);
                if (getVelocityX() > 0) {
                    setVelocityX(0);
                }
            }
        }
        int effect = 0;
        onAttackHit(actor, 0);
        fireEvent(EVENT_ATTACK);
        if (actor instanceof CharacterActor) {
            CharacterActor other = (CharacterActor) actor;
            // The knock is 400 by 400 by default, and its x is negated when the other actor stands
            // to the left.
            float impactX = this.getChaseSpeed();
            float impactY = this.getJumpSpeed();
            if (other.getX() < getX()) {
                impactX = -impactX;
            }
            // A fast fall (speed above 400) with FallDespawnBehavior turns the knock mostly
            // upward: 400 across becomes 120, and 600 up.
            if (getVelocity().len() > 400f && hasEffect(FallDespawnBehavior.class)) {
                impactX = impactX * 0.3f;
                impactY = 600f;
            }
            effect = other.attack(this, attackStrength, impactX, impactY);
        }
        if (effect == 1) {
            onTargetLost(actor);
            onHitTargets(Array.with(actor));
        } else {
            onMissed(actor);
        }
        onAttackEnd(Array.with(actor));
        return effect;
    }

    @Override
    public boolean canTakeHit(GameActor hitbox) {
        // A hidden enemy is never hit; a body that can't be hit takes hits only while
        // struckOnHitbox is set.
        if (state == hideState) {
            return false;
        }
        // A body that can't be hit is hit only through its hitboxes (Hitbox.onContact).
        if (!canBeHit() && !struckOnHitbox) {
            return false;
        }
        return super.canTakeHit(hitbox);
    }

    @Override
    protected void updateTilt() {
        super.updateTilt();
        // Each tilt in show schedules the return to idle one second later; restoreShowState skips
        // it if the state has moved on since.
        if (state == showState) {
            scheduler.addOneShot(1f, new Runnable() {
                @Override
                public void run() {
                    restoreShowState();
                }
            });
        } else if (state == idleState) {
            // Setting the timer to 1 makes this run once per hit; in 70% of cases the enemy then
            // laughs through playAlert.
            if (lastHitTimer < 1f) {
                lastHitTimer = 1f;
                if (MathUtils.random(0f, 1f) < 0.7f) {
                    playAlert();
                }
            }
        }
    }

    /**
     * False whenever isFacingPlayer holds. Otherwise it sweeps from the mirrored eye point to the
     * target's position within maxRange.
     */
    protected boolean canSeeTarget(GameActor target) {
        if (isFacingPlayer()) {
            return false;
        }
        // On a waypoint path the enemy only sees ahead: a target behind its facing is unseen.
        if (this.hasEffect(WaypointPathBehavior.class)) {
            if (target.getX() > getX() && getScaleX() < 0f) {
                return false;
            }
            if (target.getX() < getX() && getScaleX() > 0f) {
                return false;
            }
        }
        // Example: eyeOffset.x 10 while facing left gives a sight origin 10 to the left of x.
        float offsetX = eyeOffset.x;
        if (getScaleX() < 0f) {
            offsetX = -offsetX;
        }
        return getWorld().sweepTo(getX() + offsetX, getY() + eyeOffset.y, target.getX(), target.getY(), 4, maxRange, -1);
    }

    @Override
    public boolean isHurt() {
        return state == attackedState;
    }

    /** A driven enemy runs at runSpeed after a target and walks at walkSpeed without one, within maxSpeed. */
    @Override
    protected void clampRunSpeed(Vector2 vector) {
        // maxSpeed is lowered only for this one clamp and then put back. Example: maxSpeed 300
        // with a target and runSpeed 200 clamps at 200; a walkSpeed of 500 is above the cap and
        // leaves 300.
        float speed = maxSpeed;
        float gait = target != null ? runSpeed : walkSpeed;
        if (gait > 0 && gait < maxSpeed) {
            maxSpeed = gait;
        }
        super.clampRunSpeed(vector);
        maxSpeed = speed;
    }

    /**
     * Also the horizontal knock strength in attackTarget.
     */
    protected float getChaseSpeed() {
        return 400f;
    }

    @Override
    public void drainStamina(float amount) {
        // Subclasses see every drain as a negative health change.
        super.drainStamina(amount);
        onHealthChanged(-amount);
    }

    protected float getJumpSpeed() {
        return 400f;
    }

    /**
     * Probes a point 64 ahead of x in the facing direction and 32 below the bottom, and is true
     * when that point is free of static bodies.
     */
    protected boolean hasGroundAhead() {
        float factor = 64f;
        float offsetX = getX() + factor;
        if (getScaleX() < 0f) {
            offsetX = getX() - factor;
        }
        float offsetY = getBottom() - 32f;
        if (getWorld().isFreeOfStatic(offsetX, offsetY, -1)) {
            return true;
        }
        return false;
    }

    @Override
    public void onWallHit(Array hitFlags) {
        super.onWallHit(hitFlags);
        // The target is dropped only when the enemy is moving the way it faces, into the wall
        // ahead.
        if (getVelocity().x < 0f && getScaleX() < 0f || getVelocity().x > 0f && getScaleX() > 0f) {
            resetTarget();
        }
    }

    public String getEnemyName() {
        return name;
    }

    public void scanForTarget(CharacterActor player) {
        // An engaged enemy leaves the player alone.
        if (getWorld() == null || busy) {
            return;
        }
        // An enemy busy with an action of its own does not look for the player meanwhile.
        if (!canAct()) {
            return;
        }
        // A hidden enemy needs canTurn and no attack cooldown. It reacts when it overlaps the
        // player, or when he is within sightRange across, inside the jump window and reachable.
        if (state == hideState) {
            if (!canTurn || attackCooldown > 0) {
                return;
            }
            float distanceX = player.getX() - getX();
            float distanceY = player.getBottom() - getBottom();
            // Example: sightRange 400 and the player 300 across and 40 higher: 40 is below 64, so
            // the reach check decides.
            if (Math.abs(distanceX) < sightRange) {
                boolean touching = getWorld().overlaps(this, player);
                // Touching skips both the vertical window and the reach check.
                if ((!touching && distanceY < jumpUpReach && distanceY > jumpDownReach &&
                        getWorld().canReach(this, player, 10, sightRange)) || touching) {
                    target = player;
                    beginChase(player);
                }
            }
        } else {
            if (player.canReceiveHit()) {
                float distanceX = player.getX() - getX();
                float distanceY = player.getBottom() - getBottom();
                // Example: range 300, maxRange 500, player 400 away: ahead of the facing this is
                // an attack, behind it resetTarget, which also pushes the next decision tick back
                // by resetDelay.
                float minRange = range;
                {
                    if (player.getX() < getX()) {
                        if (getScaleX() < 0f) {
                            minRange = maxRange;
                        }
                    } else {
                        if (getScaleX() > 0f) {
                            minRange = maxRange;
                        }
                    }
                }
                if (Math.abs(distanceX) < minRange && distanceY < attackReachUp && distanceY > attackReachDown && canSeeTarget(player)) {
                    startAttack(player);
                } else {
                    resetTarget();
                }
            }
        }
    }

    public CharacterActor getTarget() {
        return target;
    }

    public void onSpecialEvent(GameActor actor, int eventType) {
        // Clearing the timer makes the next update with a target run the reach check at once.
        if (eventType == Hero.EVENT_RESET_ABILITY) {
            abilityTimer = 0f;
        }
    }

    @Override
    public int attack(GameActor source, float damage, float speedX, float speedY) {
        // Any hit takes the enemy off its waypoint path.
        if (hasEffect(WaypointPathBehavior.class)) {
            this.removeEffect(WaypointPathBehavior.class);
        }
        int result = super.attack(source, damage, speedX, speedY);
        // 0 is no hit; 1 is a hit that also runs the hurt, stun and, when a knock speed is given,
        // knockback hooks.
        if (result != 0) {
            onAttacked(Array.with(source));
        }
        if (result == 1) {
            onHurtBy(Array.with(source));
            onHitStun(Array.with(source));
            if (speedX != 0 || speedY != 0) {
                onKnockback(Array.with(source));
            }
        }
        // Set on every call, whatever the result; at 2 it stays above the 1 that updateTilt reacts
        // to.
        lastHitTimer = 2f;
        fireEvent(EVENT_ATTACK);
        // A dizzy enemy stops colliding for 0.3 s; resetIfAlive then restores it unless it is
        // dying or dead.
        if (isDizzy()) {
            setCollidable(false);
            scheduler.addOneShot(0.3f, new Runnable() {
                @Override
                public void run() {
                    resetIfAlive();
                }
            });
        }
        return result;
    }

    /**
     * Clearing the target also postpones the next decision tick by resetDelay: 2 s by default, 1 s
     * from level 5.
     */
    public void resetTarget() {
        fireEvent(EVENT_TARGET_CLEAR);
        target = null;
        decisionTimer = resetDelay;
    }

    protected void onMissed(GameActor actor) {
    }

    protected void onTargetLost() {
    }

    protected void onAttackStart() {
    }

    protected void markJumped() {
        fireEvent(EVENT_JUMP);
    }

    @Override
    protected void onGrabbed(CatchArea catchArea) {
        super.onGrabbed(catchArea);
        // An enemy wearing the glasses that equipDiveGear sets lands at once, can't attack and
        // gets a cleared cooldown.
        if (hasWeapon() == true) {
            setOnGround(true);
            attackEnabled = false;
            fireEvent(EVENT_SPAWN);
            setAttackCooldown(0f);
        }
    }

    public int getLevel() {
        return spawnData.level;
    }

    /** The level screen the enemy is in. */
    public LevelScreen getLevelScreen() {
        // The world must be a LevelScreen, or the cast throws ClassCastException.
        return (LevelScreen) getWorld();
    }

    @Override
    public void onSpawn() {
        super.onSpawn();
        // Where it was put into play is its home.
        rememberHomeX();
        syncSwoop();
    }

    @Override
    public void equipDiveGear() {
        super.equipDiveGear();
        if (getGlasses() != null) {
            setGlasses(null);
        }
        // Glasses.forId(2) is the pair that hasWeapon and hasWeaponItem look for.
        Glasses g = Glasses.forId(2);
        setGlasses(g);
        Slot boneSlot = this.animation.getSkeleton().findSlot("body2");
        if (boneSlot != null) {
            float localX = 17f;
            float localY = 20f;
            float rotation = -90f;
            // Tank placement on the "body2" slot: SusterEnemy -60° at (17, 20), EnemyBoss -90° at
            // (17, 30), SkeletonBoss -90° at (20, 10), others -90° at (10, 20).
            if (this instanceof SusterEnemy) {
                rotation = -60f;
                localX = 17f;
                localY = 20f;
            } else if (this instanceof EnemyBoss) {
                rotation = -90f;
                localX = 17f;
                localY = 30f;
            } else if (this instanceof SkeletonBoss) {
                rotation = -90f;
                localX = 20f;
                localY = 10f;
            } else {
                rotation = -90f;
                localX = 10f;
                localY = 20f;
            }
            TextureAtlas.AtlasRegion tankIcon = Atlases.levelAtlas.findRegion("o2_tank");
            RegionAttachment tankNode = UiUtils.createImageActor(tankIcon, "tank", localX, localY, rotation);
            boneSlot.setAttachment(tankNode);
        }
    }

    public SpawnData getSpawnData() {
        return spawnData;
    }

    public void turnAround() {
        if (this.isHurt()) {
            return;
        }
        if (!canTurnAround()) {
            return;
        }
        // Pending one-shots are cancelled, so a scheduled return to idle or end of a strike does
        // not fire after the turn.
        if (hasScheduledActions()) {
            clearScheduledActions();
        }
        resetTarget();
        setVelocityX(0);
        setMoveDirection(0);
        setScaleX(-getScaleX());
        // Overrides the resetDelay that resetTarget just set: the next decision tick comes 1.8 s
        // after the turn.
        decisionTimer = 1.8f;
    }

    /**
     * Plays only when sound is on, the enemy is off the ground and awake, and more than 0.4 s have
     * passed since the last clip; each clip restarts soundTimer.
     */
    protected void playSound(String clip) {
        if (soundEnabled == false) {
            return;
        }
        if (isOnGround()) {
            return;
        }
        if (isAwake() && soundTimer > 0.4f) {
            SoundManager.getInstance().play(clip);
            soundTimer = 0;
        }
    }

    private void restoreShowState() {
        if (state == showState) {
            setState(idleState, true);
        }
    }

    private void hideIndicator() {
        healthBar.setVisible(false);
    }

    /**
     * True only for the glasses id that equipDiveGear sets.
     */
    protected boolean hasWeapon() {
        Glasses g = getGlasses();
        return g != null && g.getId() == 2;
    }

    /** Off for an enemy that appears out of sight: it shows at once, without the fade-in. */
    public void setAnimateSpawn(boolean animateSpawn) {
        this.animateSpawn = animateSpawn;
    }

    /** An enemy built from a map object: the level can build it again from the object. */
    public boolean isRespawnable() {
        // A spawn with an empty default map object has no "id" and is not respawnable.
        return spawnData.mapObject.getProperties().containsKey("id");
    }

    public Array getSpawnList() {
        return spawnList;
    }

    public boolean canTurn() {
        return canTurn;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Hidden: acts only while awake and when there is no trigger (triggerId <= 0) or chasing
        // is off.
        if (state == hideState) {
            if (isAwake()) {
                if (spawnData.triggerId <= 0 || !chaseEnabled) {
                    // A reveal-on-contact enemy waits out chaseTimer and is revealed once it no
                    // longer overlaps its target, facing it; with the target gone the wait ends.
                    // Other hidden enemies just fire EVENT_MOVE each frame.
                    if (spawnData.revealOnContact) {
                        fireEvent(EVENT_MOVE);
                        if (chaseTimer > 0f) {
                            chaseTimer = chaseTimer - delta;
                            if (target == null) {
                                chaseTimer = 0f;
                            } else {
                                if (!getWorld().overlaps(this, target)) {
                                    if (target.getX() > getX()) {
                                        setScaleX(1);
                                    } else {
                                        setScaleX(-1);
                                    }
                                    beginStalk();
                                }
                            }
                        }
                    } else {
                        this.fireEvent(EVENT_MOVE);
                    }
                }
            }
        } else {
            // The show state only waits for updateTilt to return it to idle.
            if (state == showState) {

            } else if (!isDead() && state != dyingState) {
                // Example: decisionInterval 0.5 fires EVENT_MOVE twice a second and refreshes
                // targetPosition on each tick.
                decisionTimer -= delta;
                if (decisionTimer < 0f) {
                    decisionTimer = decisionInterval;
                    fireEvent(EVENT_MOVE);
                    if (this.target != null) {
                        targetPosition.set(target.getX(), target.getY());
                    }
                }
                // Expiry drops the target; before that, a dead target that can't take hits is
                // dropped early.
                if (targetTimer > 0f) {
                    targetTimer = targetTimer - delta;
                    if (targetTimer < 0f) {
                        // One out of play on a move of its own (not collidable: the croc's leap off
                        // the screen) keeps to the move and only drops the target.
                        if (isCollidable()) {
                            onLoseTarget(Array.with(target));
                        }
                        target = null;
                        resetTarget();
                    } else {
                        // onLoseTarget runs before the target is cleared, so the hook still sees
                        // it.
                        if (target != null && target.isDead() && !target.canReceiveHit()) {
                            onLoseTarget(Array.with(target));
                            target = null;
                            resetTarget();
                        }
                    }
                }
                // tags defaults to an empty array, so this runs for every spawn with a target
                // unless tags was set to null; a reach within maxRange calls the no-argument
                // onTargetLost hook.
                if (spawnData.tags != null && target != null) {
                    if (abilityTimer >= 0f) {
                        abilityTimer = abilityTimer - delta;
                        if (abilityTimer < 0f) {
                            abilityTimer = 1f;
                            if (getWorld() != null &&
                                    getWorld().canReach(this, target, 10, maxRange)) {
                                onTargetLost();
                            }
                        }
                    }
                }
                // Every 10 to 20 s of living, active time the enemy tries to laugh.
                idleTimer -= delta;
                if (idleTimer < 0f) {
                    idleTimer = MathUtils.random(10, 20);
                    playAlert();
                }
                updateBehavior(delta);
            } else {
                // Dead or dying: only a fade started by triggerFade runs here.
                if (fading) {
                    if (fadeTimer > 0) {
                        fadeTimer = fadeTimer - delta;
                        if (animation != null) {
                            Color color = animation.getColor();
                            // fadeTimer starts at 1, so the darkening runs through the whole
                            // second. Example: after 0.5 s each channel is down by 0.5, clamped at
                            // 0, and alpha is held at 1.
                            if (fadeTimer <= 1f) {
                                float red = color.r - delta;
                                float green = color.g - delta;
                                float blue = color.b - delta;
                                color.set(red < 0 ? 0 : red, green < 0 ? 0 : green, blue < 0 ? 0 : blue, 1f);
                                animation.setColor(color);
                            }
                        }
                        // At 0 the enemy fires EVENT_DEATH, fades out over 0.3 s and is destroyed
                        // after 0.3 s; as fadeTimer stays at or below 0, this runs once.
                        if (fadeTimer <= 0) {
                            fireEvent(EVENT_DEATH);
                            addAction(Actions.fadeOut(0.3f));
                            scheduler.addOneShot(0.3f, new Runnable() {
                                @Override
                                public void run() {
                                    destroy();
                                }
                            });
                        }
                    }
                }
            }
        }
        // The bar is a child of the flipped enemy, so it gets the same scaleX and the two flips
        // cancel, which keeps it reading left to right.
        if (isTransform() && healthBar.isVisible() == true) {
            if (getScaleX() < 0) {
                healthBar.setScaleX(-1f);
            } else {
                healthBar.setScaleX(1f);
            }
        }
        // Both timers run in every state, hidden and dying included.
        soundTimer += delta;
        lastHitTimer += delta;
        if (bounds != null) {
            keepInBounds();
        }
    }

    // Clamps the actor into the movement bounds and pushes it back out of solid ground.
    private void keepInBounds() {
        // Example: bounds.x 100 and width 40 put x at 120. The 1 unit of speed points back inward,
        // then pushOutOfWall steps it off solid ground in that direction.
        if (getLeft() < bounds.x) {
            setX(bounds.x + getWidth() / 2f);
            setVelocityX(1f);
            pushOutOfWall(1f, 0f);
        } else if (getRight() > bounds.x + bounds.width) {
            setX(bounds.x + bounds.width - getWidth() / 2f);
            setVelocityX(-1f);
            pushOutOfWall(-1f, 0f);
        }
        if (getTop() > bounds.y + bounds.height) {
            setY(bounds.y + bounds.height - getHeight() / 2f);
            setVelocityY(-1f);
            pushOutOfWall(0f, -1f);
        } else if (getBottom() < bounds.y) {
            setY(bounds.y + getHeight() / 2f);
            setVelocityY(1f);
            pushOutOfWall(0f, 1f);
        }
    }

    /**
     * Ends the dizzy spell from attack unless the enemy is dying or dead.
     */
    private void resetIfAlive() {
        if (!isDead() && state != dyingState) {
            setCollidable(true);
            resetBody();
        }
    }

    /**
     * Empties the queue and clears the weapon-drop flag with it.
     */
    public void clearSpawnQueue() {
        spawnList.clear();
        if (isWeaponDropped()) {
            weaponDropped = false;
        }
    }

    public void setCanTurn(boolean canTurn) {
        this.canTurn = canTurn;
    }

    /**
     * Time between decision ticks in update: 0.5 s, 0.2 s from level 5.
     */
    protected float decisionInterval = 0.5f;
    public void onAttackHit(GameActor target, int effect) {
        // The effect code is passed on to changeState, and the call forces the state change.
        changeState(attackState, true, effect);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Delay before the next decision tick after resetTarget: 2 s, 1 s from level 5.
     */
    protected float resetDelay = 2f;
    public void setBounds(Rectangle bounds) {
        if (bounds == null) {
            this.bounds = null;
        } else {
            // A private copy, so later changes to the caller's rectangle don't move the bounds.
            this.bounds = new Rectangle(bounds);
        }
    }

    @Override
    public void onTargetLost(GameActor actor) {
        // Counts only characters; notifyChildren acts on the first one.
        if (actor instanceof CharacterActor) {
            setLastHitTimer(0);
            hitCount++;
        }
        notifyChildren();
    }

    private void setLastHitTimer(float time) {
        lastHitTimer = time;
    }

    protected boolean weaponDropped;
    public void setWeaponDropped(boolean weaponDropped) {
        this.weaponDropped = weaponDropped;
    }

    @Override
    protected void onEffectRemoved(Class cls) {
        // Losing the waypoint path returns a grounded enemy to idle.
        if (cls == WaypointPathBehavior.class) {
            if (isOnGround()) {
                setState(idleState, true);
            }
        }
    }

    /** Takes the enemy up with something else (a scene): it is busy and leaves the player alone. */
    public void setEngaged(boolean engaged) {
        busy = engaged;
    }

    public void setChaseEnabled(boolean chaseEnabled) {
        this.chaseEnabled = chaseEnabled;
    }

    @Override
    protected void onHurt() {
        super.onHurt();
        refreshIndicator();
    }

    public void setAlertFlag(boolean alertFlag) {
        this.alertFlag = alertFlag;
    }

    public void startAttack(CharacterActor target) {
        // Spotted: the enemy was not after a target until now.
        boolean spotted = targetTimer <= 0f;
        this.target = target;
        // One second for scans to confirm the target again before update drops it.
        targetTimer = 1f;
        // It turns only when nearly at rest (below 0.1 across) and, in the base, always toward the
        // target.
        if (Math.abs(getVelocityX()) < 0.1f) {
            if (target.getX() > getX()) {
                if (isFacingAway()) {
                    setScaleX(1);
                }
            } else {
                if (isFacingAway()) {
                    setScaleX(-1);
                }
            }
        }
        fireEvent(EVENT_TARGET_SET);
        // Hook order: onTargetSpotted only on a new sighting, then onAttackStart, then
        // beginAttack.
        if (spotted) {
            onTargetSpotted();
        }
        onAttackStart();
        beginAttack();
    }

    protected boolean isFacingAway() {
        return !isFacingPlayer();
    }

    /**
     * Whether the player stands so that the enemy keeps its facing and does not see him (the
     * overrides read his stance at a ledge); the base enemy knows no such stance.
     */
    protected boolean isFacingPlayer() {
        return false;
    }

    public void triggerFade() {
        // Later calls do not restart a fade under way.
        if (fading) {
            return;
        }
        fading = true;
        fadeTimer = 1f;
    }

    public void setRange(float range) {
        this.range = range;
    }

    @Override
    protected void onStaminaDepleted() {
        // The weapon is dropped before the inherited handling runs.
        if (getEquippedWeapon() != null) {
            equipWeapon(null);
        }
        super.onStaminaDepleted();
        onKnockdown();
        fireEvent(EVENT_TARGET_CLEAR);
        fireEvent(EVENT_RESET);
        // Only a grounded enemy gets the short 0.3 s cooldown.
        if (isOnGround()) {
            setAttackCooldown(0.3f);
        }
    }

    protected void updateBehavior(float delta) {
    }

    public void setMaxRange(float maxRange) {
        this.maxRange = maxRange;
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Each child hitbox still in a world is taken out of this enemy's world, which must still
        // be set here.
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            GameActor actor = (Hitbox) iterator.next();
            if (actor.getWorld() != null) {
                getWorld().removeActor(actor);
            }
        }
    }

    @Override
    protected void onFallOff() {
        super.onFallOff();
        destroy();
    }

    public void beginChase(CharacterActor target) {
        // A reveal-on-contact enemy only starts its short wait while overlapping the target;
        // update reveals it once they part. Others face the target and are revealed at once.
        if (spawnData.revealOnContact) {
            if (getWorld().overlaps(this, target)) {
                chaseTimer = 0.2f;
                this.target = target;
            }
        } else {
            if (target.getX() < getX()) {
                setScaleX(-1);
            } else {
                setScaleX(1);
            }
            beginStalk();
        }
    }

    public void beginStalk() {
        // Only a hidden enemy can be revealed. The reveal starts at alpha 0.2 and fades in over
        // 0.3 s; an enemy that skips its spawn animation shows at once.
        if (state != hideState) {
            return;
        }
        // A reveal clears any attack cooldown.
        if (attackCooldown > 0f) {
            attackCooldown = 0;
        }
        setCollidable(true);
        if (animateSpawn) {
            getColor().a = 0.2f;
            addAction(Actions.fadeIn(0.3f));
        } else {
            getColor().a = 1f;
        }
        // A positive result from the short downward cast takes a grounded enemy off the ground.
        if (isOnGround()) {
            float s = getWorld().castRay(getX(), getBottom(), 0, -1f, 1f, 5f);
            if (s > 0f) {
                setOnGround(false);
            }
        }
        // With a target it tries the alert state, which passes on to idle, and falls back to show
        // when that change is refused.
        if (target != null) {
            if (!setState(alertState, true)) {
                setState(showState, false);
            }
        } else {
            setState(showState, false);
        }
        fireEvent(EVENT_REVEAL);
        fireEvent(EVENT_TARGET_SET);
        fireEvent(EVENT_ALERT);
        // The path that addEffect disabled starts running with the reveal.
        if (hasEffect(WaypointPathBehavior.class)) {
            findEffect(WaypointPathBehavior.class).setEnabled(true);
        }
    }

    // Moves the actor step by step until it no longer overlaps solid ground.
    private void pushOutOfWall(float dx, float dy) {
        // Each step moves by (dx, dy); keepInBounds passes one unit toward the inside of the
        // bounds.
        while (getWorld().isTouching(this)) {
            setX(getX() + dx);
            setY(getY() + dy);
        }
    }

    @Override
    public void addEffect(Behavior effect) {
        // While a waypoint path is present, every other effect, and a second path, is refused.
        if (hasEffect(WaypointPathBehavior.class)) {
            return;
        }
        super.addEffect(effect);
        // A new waypoint path stays off until beginStalk reveals the enemy.
        if (effect instanceof WaypointPathBehavior) {
            effect.setEnabled(false);
        }
    }

    protected void addChild(Hitbox actor) {
        children.add(actor);
        // Owner is set so a strike on the hitbox can reach this enemy.
        actor.setOwner(this);
    }

    public void refreshIndicator() {
        // The bar shows the stamina ratio; a dead enemy keeps it hidden.
        healthBar.setHealth(getStaminaRatio());
        if (!isDead()) {
            showIndicator();
        } else {
            healthBar.setVisible(false);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Re-adds the bar and places it half the height plus indicatorOffset up, then adds
        // hitboxes that are in no world yet; getWorld must not be null.
        addActor(healthBar);
        healthBar.setY((getHeight() / 2) + indicatorOffset);
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            GameActor actor = (Hitbox) iterator.next();
            if (actor.getWorld() == null) {
                getWorld().addActor(actor);
            }
        }
    }

    public void addSpawnItem(GameObject item) {
        spawnList.add(item);
    }

    protected void showIndicator() {
        if (alertFlag) {
            healthBar.setVisible(true);
            healthBar.setTransform(isTransform());
            final BaseEnemy self = this;
            // Each call schedules its own hide 2 s later, and a hide from an earlier call still
            // fires on its own time.
            scheduler.addOneShot(2f, new Runnable() {
                @Override
                public void run() {
                    self.hideIndicator();
                }
            });
        }
    }

    protected void updateAnimation(float delta) {
        if (animation != null) {
            animation.act(delta);
        }
    }

    @Override
    protected boolean canChangeState(AnimState from, AnimState to) {
        // A hit interrupts the current action only where the enemy lets it.
        if (to == attackedState && !canInterrupt()) {
            return false;
        }
        return super.canChangeState(from, to);
    }

    @Override
    protected boolean isFacingAllowed() {
        return super.isFacingAllowed() && canTurnAround();
    }

    @Override
    public void onStaticContact(Array array) {
        onPrepare(array);
        // The enemy touches the level's bodies: it lands a drop or a descent on them.
        onOverlap(array);
        super.onStaticContact(array);
    }

    @Override
    public void onOverlap(GameActor other) {
        super.onOverlap(other);
        onPickUp(other);
    }

    // Hooks the enemies override; the base does nothing and lets every action through, but for
    // collectTargets: the level hands the enemy its targets before each scan, and an enemy
    // without one takes the first once it is out of hiding (a hidden one gets its target when it
    // sees it, scanForTarget).
    protected void beginAttack() {
    }
    protected boolean canAct() {
        return true;
    }
    public boolean canBeHit() {
        return true;
    }
    public boolean canCollideWith(GameActor other, float x, float y) {
        return true;
    }
    protected boolean canInterrupt() {
        return true;
    }
    protected boolean canTurnAround() {
        return true;
    }
    public void collectItems(Array items) {
    }
    public void collectTargets(Array targets) {
        // Only the first target in the list is taken, and only by a visible enemy without one.
        if (target == null && targets.size > 0 && state != hideState) {
            target = (CharacterActor) targets.first();
        }
    }
    protected void enterMoveState() {
    }
    public void onAttackEnd(Array targets) {
    }
    public void onAttacked(Array attackers) {
    }
    public void onHealthChanged(float delta) {
    }
    public void onHitStun(Array attacks) {
    }
    public void onHitTargets(Array targets) {
    }
    public void onHurtBy(Array others) {
    }
    public void onKnockback(Array others) {
    }
    protected void onKnockdown() {
    }
    public void onLeaveTargets(Array targets) {
    }
    public void onLoseTarget(Array attackers) {
    }
    public void onOverlap(Array others) {
    }
    public void onOverlapAll(Array others) {
    }
    public void onPickUp(GameActor item) {
    }
    public void onPrepare(Array blockers) {
    }
    protected void onTargetSpotted() {
    }
    public void rememberHomeX() {
    }
    protected void resetBody() {
    }
    public void syncSwoop() {
    }

    public void shuffleSpawns() {
        spawnList.shuffle();
    }

    protected void notifyChildren() {
        // The shout plays for the first counted hit only, after spawnData.shoutDelay.
        if (hitCount == 1) {
            String shout = spawnData.shoutSound;
            if (shout != null) {
                // shout is effectively final, so the runnable captures it.
                scheduler.addOneShot(spawnData.shoutDelay, new Runnable() {
                    @Override
                    public void run() {
                        clearShout(shout);
                    }
                });
            }
        }
    }

    protected boolean isFacingTarget() {
        if (target == null) {
            return false;
        }
        // False when there is no target, when scaleX is 0 or when the target is level with x.
        if (getScaleX() > 0f && target.getX() > getX()) {
            return true;
        }
        if (getScaleX() < 0 && target.getX() < getX()) {
            return true;
        }
        return false;
    }

    public boolean isAlive() {
        return alive;
    }

    public float getMaxRange() {
        return maxRange;
    }

    protected boolean hasSpawnTag(int tag) {
        if (spawnData.tags == null) {
            return false;
        }
        // A linear search; tags set to null counts as no tags.
        for (int id : spawnData.tags) {
            if (id == tag) {
                return true;
            }
        }
        return false;
    }

    protected boolean hasWeaponItem() {
        Glasses g = getGlasses();
        return g != null && g.getId() == 2;
    }

    public boolean isIdleState() {
        if (isDead()) {
            return false;
        }
        // True for every living state but hidden, not just idle.
        return state != hideState;
    }

    /** Puts the enemy in its starting state, hidden, once its own state listeners are set. */
    protected void initialize() {
        hide();
    }

    protected void hide() {
        // Invisible and not collidable until beginStalk restores both; both state changes are
        // forced.
        getColor().a = 0f;
        setCollidable(false);
        setState(idleState, true);
        setState(hideState, true);
    }

    @Override
    public float getGravityScale() {
        // A hidden enemy hangs where it was placed.
        if (state == hideState) {
            return 0f;
        }
        return super.getGravityScale();
    }

    @Override
    public boolean jump() {
        if (state == hideState) {
            return false;
        }
        resetTarget();
        // The jump starts from no vertical speed and drops the target first.
        setVelocityY(0f);
        return super.jump();
    }

    public void playAlert() {
        if (isOnGround()) {
            return;
        }
        // Blocked on the ground, within 2 s of the last sound or while already laughing.
        if (soundTimer < 2f) {
            return;
        }
        if (state == laughState) {
            return;
        }
        // Not forced, so the idle-to-laugh transition from the constructor must allow it.
        setStateNoForce(laughState);
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            Hitbox child = (Hitbox) iterator.next();
            child.setY(getY() + child.getOffsetY());
            // Offsets mirror with the facing. Example: offsetX 20 with the enemy at x 100 facing
            // left places the hitbox at 80.
            if (getScaleX() > 0f) {
                child.setX(getX() + child.getOffsetX());
            } else {
                child.setX(getX() - child.getOffsetX());
            }
        }
    }

    public boolean isWeaponDropped() {
        return weaponDropped;
    }

    public static class SpawnData {
        /**
         * Defaults to an empty array, so tag checks never meet null unless a caller sets it.
         */
        public int[] tags = new int[0];

        public int type;

        /**
         * Tuning thresholds in the constructor: 2 and up clears abilityTimer, 5 and up raises
         * range, maxRange, stamina and timing.
         */
        public int level;

        /**
         * 0 or less means no trigger; only then, or with chasing off, does a hidden enemy act in
         * update.
         */
        public int triggerId;

        public int variant;

        public float scale;

        public boolean flipped;

        public boolean passive;

        /** 0 turns toward the target when released, below 0 faces left, above 0 keeps the facing. */
        public int facing;

        /** Released at a random spot beside the target. */
        public boolean randomX;

        /** The wave of a GateController that lets the enemy in. */
        public int gateId;

        public int group;

        /**
         * Reveals only after touching the target and then parting from it, as beginChase and
         * update work together.
         */
        public boolean revealOnContact;

        /**
         * Key for clearShout; null plays no shout.
         */
        public String shoutSound;

        public float shoutDelay;

        /**
         * An empty MapObject by default, so property reads (drop_weapon, id) find nothing and fall
         * back.
         */
        public MapObject mapObject = new MapObject();

        public float weight;
    }
}
