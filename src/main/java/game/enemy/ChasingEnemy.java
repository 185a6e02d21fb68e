/*
 * Gives a gravity-free enemy two movement modes, patrol and chase, and in each one it steers
 * velocity toward a point on every behavior update. Patrol picks random points around the spawn
 * position and rerolls any that land in a level catch area. It picks again when its timer of 4
 * runs out, on arrival, or when targets are left. Chase steers toward the current target and drops
 * back to patrol once the target is gone. The catch areas are copied from the level when the actor
 * is added; if the enemy's probe point falls inside one, steering pauses and the target is
 * dropped.
 */
package game.enemy;

import app.collision.GameActor;

import game.level.CatchArea;
import game.level.LevelScreen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public abstract class ChasingEnemy extends BaseEnemy {
    protected AnimState patrolState = new AnimState("patrol");
    protected AnimState chaseState = new AnimState("chase");

    protected float patrolSpeed = 100;
    protected float chaseSpeed = 100;

    /**
     * Counts down by delta while patrolling, and a new point is picked once it goes below zero, so
     * setting it to 0 forces a pick on the next patrol update.
     */
    private float patrolTimer;
    /** Seconds the patrol and chase steering holds off; the enemy drifts on meanwhile. */
    private float pauseTime;
    private final Vector2 patrolTarget = new Vector2();

    protected final Vector2 steerVector = new Vector2();

    private Array<CatchArea> obstacles = new Array<>();

    public ChasingEnemy(SpawnData spawnData) {
        super(spawnData);

        setGravityScale(0);

        attackReachDown = -256;
        jumpDownReach = -192;

        idleState.addTransition(patrolState);
        idleState.addTransition(chaseState);

        patrolState.addTransition(chaseState);

        chaseState.addTransition(patrolState);

        scheduler.addOneShot(2, () -> returnToPatrol());
    }

    private void updateStuckState(){
        if (state == patrolState || state == chaseState){
            // The probe point sits 64 below the body's bottom at its x; being inside a catch area
            // there counts as stuck.
            float y = getBottom() - 64;
            float x = getX();

            if (isInsideObstacle(x, y)){
                // When stuck, steering is held off for 100, any target is dropped, and patrolTimer
                // is zeroed so a fresh patrol point is chosen once the pause ends.
                setPauseTime(100);

                if (target != null){
                    resetTarget();
                }

                patrolTimer = 0;
            }
        }
    }

    public void setPauseTime(float pauseTime){
        this.pauseTime = pauseTime;
    }

    private boolean isInsideObstacle(float x, float y){
        for (CatchArea obstacle : obstacles){
            if (obstacle.containsPoint(x, y)){
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean canSlide() {
        return false;
    }

    private void returnToPatrol(){
        setStateNoForce(patrolState);
    }

    @Override
    public void resetTarget() {
        setStateNoForce(patrolState);

        super.resetTarget();
    }

    @Override
    protected void onAttackStart() {
        setStateNoForce(chaseState);

        super.onAttackStart();
    }

    @Override
    public void onAdded() {
        super.onAdded();

        // Cleared first so that re-adding the actor does not duplicate areas; the world must be a
        // LevelScreen for this cast to succeed.
        obstacles.clear();

        obstacles.addAll(((LevelScreen)getWorld()).getCatchAreas());
    }

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);

        // While paused, the method returns before updateStuckState, so the stuck check cannot
        // renew the pause until it has run out.
        if (pauseTime > 0){
            pauseTime -= delta;
            return;
        }

        if (state == patrolState){
            patrolTimer -= delta;

            if (patrolTimer < 0){
                patrolTarget.set(spawnPosition);
                patrolTarget.x += MathUtils.random(-320, 320);
                patrolTarget.y += MathUtils.random(-64, 64);

                int attempts = 0;

                // Candidates are tested 64 below the point, matching the stuck probe. Each retry
                // adds a new offset to the previous candidate rather than starting again from
                // spawn, so retries can wander beyond the first ±320 by ±64 range.
                while (isInsideObstacle(patrolTarget.x, patrolTarget.y - 64)){
                    patrolTarget.x += MathUtils.random(-320, 320);
                    patrolTarget.y += MathUtils.random(-64, 64);

                    attempts++;

                    // Gives up after 52 retries and keeps the last candidate, so the loop always
                    // ends.
                    if (attempts > 51){
                        break;
                    }
                }

                patrolTimer = 4;
            }

            steerVector.set(patrolTarget);
            steerVector.sub(getX(), getY());

            float dist = steerVector.len2();

            // Adds at most 300 per unit of delta, for example 5 per update at a delta of 1/60.
            // setLength leaves a zero-length offset unchanged, so nothing is added when the enemy
            // sits exactly on the point.
            steerVector.setLength(300 * delta);

            Vector2 velo = getVelocity();
            velo.add(steerVector);

            if (velo.len2() > patrolSpeed * patrolSpeed){
                velo.setLength(patrolSpeed);
            }

            setVelocity(velo);

            // Within 30 units of the point (squared distance under 900), zeroing the timer makes
            // the next patrol update choose a new point.
            if (dist < 30 * 30){
                patrolTimer = 0;
            }
        } else if (state == chaseState){
            if (target != null){
                steerToward(target, delta);
            } else {
                setStateNoForce(patrolState);
            }
        }

        updateStuckState();
    }

    protected void steerToward(GameActor targetActor, float delta){
        steerVector.set(targetActor.getX(), targetActor.getY());
        steerVector.sub(getX(), getY());
        steerVector.setLength(1000 * delta);

        Vector2 velo = getVelocity();
        velo.add(steerVector);

        if (velo.len2() > chaseSpeed * chaseSpeed){
            velo.setLength(chaseSpeed);
        }

        setVelocity(velo);
    }

    @Override
    public void onHitTargets(Array targets) {
        super.onHitTargets(targets);

        setPauseTime(40);
    }

    @Override
    public void onLeaveTargets(Array targets) {
        super.onLeaveTargets(targets);

        if (state == patrolState){
            // Losing a target while patrolling forces a new patrol point on the next update.
            patrolTimer = 0;
        }
    }
}
