/*
 * Drives a chasing enemy as a state machine on top of the steering base. Each update runs the
 * current state's tick, then the steering step, then the one-shot timers, then a random-event
 * countdown that subclasses answer in onRandomEvent. Patrol, chase and trapped can switch among
 * themselves through setState; every other state is entered only by a forced changeState, and
 * since those states list no transitions, a plain setState made from them is ignored. Paths arrive
 * through setPath as flat x,y arrays and are walked point by point by followPath, which ends in
 * finishPath. Targets come from checkPlayer, updateTarget and setChaseTarget, which fire the alert
 * and lose events and switch between chase and patrol.
 */
package game.chase;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game2.GameAtlases;
import app.screen.ImageFactory;
import app.screen.TweenManager;

public abstract class ChaserEnemy extends SteeringActor {
    /**
     * Event codes passed to fireEvent. WALK, TURN, LOOK, IDLE and SNIFF fire on the state ticks'
     * timers. ALERT and LOSE fire when a target is gained or dropped, and HIT fires when a blind
     * enemy collides.
     */
    public static final int EVENT_LOOK = IdGenerator.nextId();
    public static final int EVENT_TURN = IdGenerator.nextId();
    public static final int EVENT_IDLE = IdGenerator.nextId();
    public static final int EVENT_WALK = IdGenerator.nextId();
    public static final int EVENT_ALERT = IdGenerator.nextId();
    public static final int EVENT_LOSE = IdGenerator.nextId();
    public static final int EVENT_SNIFF = IdGenerator.nextId();
    public static final int EVENT_HIT = IdGenerator.nextId();

    /**
     * Countdowns for the repeating per-state events: each drops by delta and, once below zero, is
     * refilled and fires its event. idleTimer drives IDLE in patrol and WALK in chase.
     */
    private float lookTimer = 0;
    private float idleTimer = 0;
    private float turnTimer = 0;

    /**
     * target is the actor found by sight or hearing. chaseTarget, set by setChaseTarget, wins in
     * getCurrentTarget and is cleared on entering patrol or eating.
     */
    private GameActor target;
    protected final State patrolState = new State("patrol");
    protected final State chaseState = new State("chase");
    protected final State trappedState = new State("trapped");
    protected final State attackState = new State("attack");
    protected final State sleepState = new State("sleep");
    protected final State eatState = new State("eat");
    protected final State blindState = new State("blind");
    protected final State dizzyState = new State("dizzy");
    protected final State danceState = new State("dance");
    /**
     * Waypoints as interleaved x,y pairs; pathIndex counts points, not array slots, so point k
     * sits at path[2k] and path[2k+1]. Null means there is nothing to follow.
     */
    private float[] path;
    private int pathIndex;
    /**
     * updateTarget uses sightRadius as a view angle in degrees, not as a distance. hearRange is
     * the reach handed to the world's canReach test in checkPlayer.
     */
    protected float wanderRadius = 400f;
    protected float sightRadius = 90f;
    protected float hearRange = 1000;
    protected float walkSpeed = 150f;
    protected float chaseSpeed = 200f;
    private float trappedTimer;
    /**
     * Runs the delayed return-to-patrol callbacks scheduled by onCollision and startEat; it only
     * advances inside update.
     */
    private final TweenManager timers = new TweenManager();
    private final Vector2 lookDirection = new Vector2();
    private float sniffTimer;
    /**
     * Stays zero until saveRestPoint is first called. While it is zero, ending a patrol path saves
     * nothing, and ending a dance forces patrol instead.
     */
    private final Vector2 restPoint = new Vector2();
    private GameActor chaseTarget;
    private float danceTimer;
    /**
     * Seconds until the next onRandomEvent. The first wait is a whole number from 0 to 5 (random
     * with int bounds); later waits are 3 to 7.
     */
    private float nextEventTimer;
    private Vector2 pathPoint = new Vector2();
    private Image sempakImage;

    public ChaserEnemy() {
        setType(5);
        setRadius(24);
        maxSpeed = walkSpeed;
        patrolState.addTransition(chaseState);
        patrolState.addTransition(trappedState);
        chaseState.addTransition(patrolState);
        chaseState.addTransition(trappedState);
        trappedState.addTransition(patrolState);
        trappedState.addTransition(chaseState);
        // Randomises the first random-event delay separately for each enemy.
        nextEventTimer = MathUtils.random(0, 5);
    }

    /**
     * Steers along the current path, firing WALK every 0.2 s and TURN every 0.3–0.4 s. When a path
     * ends, finishPath zeroes idleTimer, so WALK fires again on the next tick.
     */
    private void updateChase(float delta) {
        idleTimer = idleTimer - delta;
        if (idleTimer < 0) {
            idleTimer = 0.2f;
            fireEvent(EVENT_WALK);
        }
        followPath();
        turnTimer = turnTimer - delta;
        if (turnTimer < 0) {
            turnTimer = MathUtils.random(0.3f, 0.4f);
            fireEvent(EVENT_TURN);
        }
    }

    /**
     * With no path the enemy stands and fires IDLE once a second. With a path it follows it,
     * firing LOOK every 0.2–0.3 s and TURN every 0.9–1 s.
     */
    private void updatePatrol(float delta) {
        if (path == null) {
            idleTimer = idleTimer - delta;
            if (idleTimer < 0) {
                idleTimer = 1f;
                fireEvent(EVENT_IDLE);
            }
            return;
        }

        followPath();

        lookTimer = lookTimer - delta;
        if (lookTimer < 0) {
            lookTimer = MathUtils.random(0.2f, 0.3f);
            fireEvent(EVENT_LOOK);
        }

        turnTimer = turnTimer - delta;
        if (turnTimer < 0) {
            turnTimer = MathUtils.random(0.9f, 1f);
            fireEvent(EVENT_TURN);
        }
    }

    /**
     * Sleeping does not steer; it only fires LOOK every 0.6–1 s and SNIFF every 2–2.7 s.
     */
    private void updateSleep(float delta) {
        lookTimer = lookTimer - delta;
        if (lookTimer < 0) {
            lookTimer = MathUtils.random(0.6f, 1f);
            fireEvent(EVENT_LOOK);
        }

        sniffTimer = sniffTimer - delta;
        if (sniffTimer < 0) {
            sniffTimer = MathUtils.random(2f, 2.7f);
            fireEvent(EVENT_SNIFF);
        }
    }

    /**
     * Sums the straight segments between consecutive points. For example, {0,0, 3,4, 3,10} gives 5
     * + 6 = 11, and fewer than two points give 0.
     */
    private float pathLength(float[] path) {
        float sum = 0;
        for (int i = 0; i < path.length / 2 - 1; ++i) {
            float dx = path[i * 2 + 2] - path[i * 2];
            float dy = path[i * 2 + 3] - path[i * 2 + 1];
            sum += Math.sqrt(dx * dx + dy * dy);
        }
        return sum;
    }

    /**
     * Moves on to the next point once within 6 units of the current one; after the last point the
     * path is dropped and finishPath runs. Otherwise it steers toward the offset from the actor to
     * the point, which SteeringActor treats as a direction.
     */
    private void followPath() {
        if (path == null) return;
        if (reachedPathPoint()) {
            pathIndex++;
            if (pathIndex >= path.length / 2) {
                path = null;
                finishPath();
            }
        }
        if (path != null) {
            pathPoint.x = path[pathIndex * 2];
            pathPoint.y = path[pathIndex * 2 + 1];
            setTarget(pathPoint.x - getX(), pathPoint.y - getY());
        }
    }

    private boolean reachedPathPoint() {
        float dx = pathPoint.x - getX();
        float dy = pathPoint.y - getY();
        // 36 is 6 squared, so squared distances are compared and no square root is needed.
        return (dx * dx + dy * dy) < 36f;
    }

    /**
     * Run by the one-shot timers after eating or a wall hit. It must be forced because eat and
     * dizzy list no transitions.
     */
    private void patrolAfterEat() {
        changeState(patrolState, true);
    }

    private void patrolAfterHit() {
        changeState(patrolState, true);
    }

    /**
     * Counts corners where the next segment turns exactly 90 or 270 degrees from the previous one.
     * Paths of two points or fewer give 0.
     */
    private int countRightAngles(float[] path) {
        if (path.length <= 4)
            return 0;
        Vector2 v1 = new Vector2();
        Vector2 v2 = new Vector2();
        int count = 0;
        for (int i = 0; i < path.length / 2 - 2; ++i) {
            v1.x = path[i * 2 + 2] - path[i * 2];
            v1.y = path[i * 2 + 3] - path[i * 2 + 1];
            v2.x = path[i * 2 + 4] - path[i * 2 + 2];
            v2.y = path[i * 2 + 5] - path[i * 2 + 3];
            float a = v2.angleDeg(v1);
            if (a == 90f || a == 270f) {
                count++;
            }
        }
        return count;
    }

    /**
     * In patrol, the arrival zeroes idleTimer so IDLE fires next tick, stops steering, and
     * re-saves the rest point here if one was saved before. In chase it only zeroes idleTimer so
     * WALK fires at once. Other states do nothing.
     */
    private void finishPath() {
        if (currentState == patrolState) {
            idleTimer = 0;
            setTarget(0, 0);
            if (!restPoint.isZero()) {
                saveRestPoint();
            }
        } else if (currentState == chaseState) {
            idleTimer = 0;
        }
    }

    /**
     * Drops the path and runs the same arrival handling as reaching its end.
     */
    private void clearPath() {
        path = null;
        finishPath();
    }

    /**
     * State ticks run before super.update, so a target they set is steered toward in the same
     * frame.
     */
    @Override
    public void update(float delta) {
        if (currentState == patrolState) {
            updatePatrol(delta);
        } else if (currentState == chaseState) {
            updateChase(delta);
        } else if (currentState == trappedState) {
            // Trapped only counts down. When time runs out, a plain setState returns to patrol,
            // which trapped's transitions allow.
            trappedTimer = trappedTimer - delta;
            if (trappedTimer < 0) {
                setState(patrolState);
            }
        } else if (currentState == sleepState) {
            updateSleep(delta);
        } else if (currentState == danceState) {
            // startDance refills danceTimer to 0.3 s, so a dance lasts while it keeps being
            // called. It ends 0.3 s after the last call, either by saving the rest point or by
            // forcing patrol.
            danceTimer = danceTimer - delta;
            if (danceTimer < 0) {
                if (!restPoint.isZero()) {
                    saveRestPoint();
                } else {
                    changeState(patrolState, true);
                }
            }
        }

        super.update(delta);
        timers.update(delta);

        // Random events count down only while isActive() is true.
        if (isActive()) {
            nextEventTimer = nextEventTimer - delta;
            if (nextEventTimer < 0) {
                nextEventTimer = MathUtils.random(3f, 7f);
                onRandomEvent();
            }
        }
    }

    /**
     * Keeps the caller's array as given and needs at least one point; it restarts at the first
     * point. A null path fires IDLE in patrol or ends a chase. A chase path longer than 500 also
     * drops to patrol, but the new path is kept and walked there. A patrol path longer than 1000
     * fires IDLE.
     */
    @Override
    public void setPath(float[] path) {
        if (path == null) {
            if (currentState == patrolState) {
                fireEvent(EVENT_IDLE);
            } else if (currentState == chaseState) {
                setState(patrolState);
            }
            return;
        }
        this.path = path;
        pathIndex = 0;
        pathPoint.x = path[0];
        pathPoint.y = path[1];
        float len = pathLength(path);
        if (currentState == chaseState) {
            countRightAngles(path);
            if (len > 500f) {
                setState(patrolState);
            }
        } else if (currentState == patrolState) {
            if (len > 1000) {
                fireEvent(EVENT_IDLE);
            }
        }
    }

    /**
     * Runs after the new state's listener. Entering patrol restores walkSpeed and drops both
     * targets, firing LOSE if one was held. Entering chase switches to chaseSpeed, and entering
     * trapped stops steering.
     */
    @Override
    protected void onStateChanged() {
        if (currentState == patrolState) {
            fireEvent(EVENT_IDLE);
            maxSpeed = walkSpeed;
            chaseTarget = null;
            updateTarget(null);
        } else if (currentState == chaseState) {
            fireEvent(EVENT_WALK);
            maxSpeed = chaseSpeed;
        } else if (currentState == trappedState) {
            setTarget(0, 0);
        }
    }

    @Override
    public void onSpawn() {
        super.onSpawn();
        setState(patrolState);
    }

    /**
     * Called in place of update; only a trapped enemy advances, so its trap still counts down.
     */
    public void updatePaused(float delta) {
        if (currentState == trappedState) {
            update(delta);
        }
    }

    public boolean isNotDancing() {
        return currentState != danceState;
    }

    /**
     * Any collision while blind, whatever it hit, stops the enemy and forces dizzy, then forces
     * patrol after 5 s. It also removes the overlay image added by becomeBlind.
     */
    @Override
    public void onCollision(Array refs) {
        super.onCollision(refs);
        if (currentState == blindState) {
            fireEvent(EVENT_HIT);
            setVelocity(0, 0);
            setTarget(0, 0);
            changeState(dizzyState, true);
            timers.addOneShot(5f, () -> {
                patrolAfterHit();
            });
            if (sempakImage != null) {
                sempakImage.remove();
                sempakImage = null;
            }
        }
    }

    public void startAttack() {
        changeState(attackState, true);
    }

    /**
     * clearPath runs finishPath while already blind, so it only drops the path. The overlay image
     * is created once and kept until a collision removes it.
     */
    public void becomeBlind() {
        updateTarget(null);
        changeState(blindState, true);
        clearPath();
        if (sempakImage == null) {
            sempakImage = ImageFactory.atlasImage(GameAtlases.mainAtlas, "sempak");
            addActor(sempakImage);
            sempakImage.setPosition(7, 10);
        }
    }

    /**
     * Returns true only when an awake enemy sees the player; waking a sleeper returns false.
     * Sneaking cuts hearing to a third, e.g. 1000 to 330. A sleeper ignores hearRange and wakes
     * only within 256 units, or 1 unit when the player sneaks; waking forces chase and fires
     * ALERT. An invulnerable player is dropped as target.
     */
    public boolean checkPlayer(PlayerActor player) {
        if (!player.isInvulnerable()) {
            float hRange = getHearRange();
            if (player.isSneaking()) {
                hRange = hRange * 0.33f;
            }
            if (currentState == sleepState) {
                float r = player.isSneaking() ? 1f : 256f;
                float dx = player.getX() - getX();
                float dy = player.getY() - getY();
                if ((dx * dx + dy * dy) < (r * r) && getWorld().canReach(player, this, 10, r)) {
                    target = player;
                    changeState(chaseState, true);
                    fireEvent(EVENT_ALERT);
                }
            } else {
                if (getWorld().canReach(player, this, 10, hRange)) {
                    if (updateTarget(player))
                        return true;
                }
            }
        } else {
            updateTarget(null);
        }
        return false;
    }

    /**
     * Refills the timer before the state check, so repeated calls extend a running dance without
     * re-entering the state.
     */
    public void startDance() {
        danceTimer = 0.3f;
        if (currentState == danceState)
            return;
        setTarget(0, 0);
        changeState(danceState, true);
    }


    /**
     * Drops both targets, stops, then forces eat; the setState(patrol) inside updateTarget is
     * ignored there because eat lists no transitions. A one-shot timer returns it to patrol after
     * 5 s.
     */
    public void startEat() {
        chaseTarget = null;
        setTarget(0, 0);
        changeState(eatState, true);
        updateTarget(null);
        timers.addOneShot(5f, () -> {
            patrolAfterEat();
        });
    }

    public float getSightRadius() {
        return sightRadius;
    }

    public float getHearRange() {
        return hearRange;
    }

    /**
     * Returns the stored vector itself, so a caller that changes it changes the enemy's look
     * direction.
     */
    public Vector2 getLookDirection() {
        return lookDirection;
    }

    public float getWanderRadius() {
        return wanderRadius;
    }

    /**
     * Returns the live vector; making it non-zero turns on re-saving in finishPath and after
     * dancing.
     */
    public Vector2 getRestPoint() {
        return restPoint;
    }

    public GameActor getCurrentTarget() {
        if (chaseTarget != null)
            return chaseTarget;
        return target;
    }

    public boolean isChasing() {
        return currentState == chaseState;
    }

    /**
     * Keeps the current sighted target when it is strictly closer than i. Otherwise, or when there
     * is no target, i becomes chaseTarget, chase is forced and ALERT fires. i must not be null
     * while a target exists.
     */
    public void setChaseTarget(GameActor i) {
        boolean change = true;
        if (target != null) {
            float dx0 = target.getX() - getX();
            float dy0 = target.getY() - getY();
            float dx = i.getX() - getX();
            float dy = i.getY() - getY();
            if ((dx0 * dx0 + dy0 * dy0) < (dx * dx + dy * dy))
                change = false;
        }
        if (change) {
            chaseTarget = i;
            changeState(chaseState, true);
            fireEvent(EVENT_ALERT);
        }
    }

    public void setLookDirection(float dirX, float dirY) {
        lookDirection.set(dirX, dirY);
    }

    /**
     * Records the current position. ChaserEnemy calls it when a patrol path or a dance ends while
     * a rest point is already set.
     */
    public void saveRestPoint() {
        restPoint.set(getX(), getY());
    }

    /**
     * Also resets the current cap to walking speed, whatever the state.
     */
    public void setSpeeds(float walkSpeed, float chaseSpeed) {
        this.walkSpeed = walkSpeed;
        this.chaseSpeed = chaseSpeed;
        this.maxSpeed = walkSpeed;
    }

    /**
     * Accepts i only when it lies within half the view angle of the heading given by the velocity.
     * The angle starts at sightRadius and widens as i gets closer: 1.5 times within 320 units,
     * twice within 256, a full 360 within 192. With sightRadius 90 and i 300 away the angle is
     * 135, so i must be within 67.5 degrees of the heading.
     */
    public boolean updateTarget(GameActor i) {
        if (i != null) {
            Vector2 v = new Vector2();
            v.x = i.getX() - getX();
            v.y = i.getY() - getY();
            float dmax = this.getSightRadius();
            // the field of view widens as the target gets closer
            if (v.len2() < 102400f) {
                dmax = getSightRadius() * 1.5f;
            }
            if (v.len2() < 65536f) {
                dmax = getSightRadius() * 2f;
            }
            if (v.len2() < 36864f) {
                dmax = 360f;
            }
            float dotDeg = Math.abs(v.angleRad(getVelocity()) * 180f / 3.14f);
            if (dotDeg < dmax / 2f) {
                target = i;
            } else {
                target = null;
            }
        } else {
            if (target != null) {
                fireEvent(EVENT_LOSE);
            }
            target = null;
        }
        // ALERT fires on every call that keeps a target, even while already chasing. Both setState
        // calls are plain, so a state without transitions stays as it is.
        if (target != null) {
            setState(chaseState);
            fireEvent(EVENT_ALERT);
            return true;
        }
        setState(patrolState);
        return false;
    }

    /**
     * Returns whether the enemy is now trapped. From patrol or chase it works. From sleep, eat and
     * the other states without transitions, both setState calls are ignored and it returns false.
     */
    public boolean trap(float secs) {
        if (currentState == trappedState)
            return false;
        trappedTimer = secs;
        updateTarget(null);
        setState(trappedState);
        return currentState == trappedState;
    }

    /**
     * Called every 3–7 s while active; the subclass decides what happens.
     */
    protected abstract void onRandomEvent();
}
