/*
 * A PocongEnemy that adds a laser state, reachable from run and idle, which plays "attack_laser"
 * and returns to run when the animation ends. One LaserBeam actor is reused: the "laser" animation
 * event adds it to the world, update re-aims it from the dizzyAttach position and rotation, and it
 * is removed on "laser_stop", when a tilt update finds the state is no longer laser, or by a call
 * scheduled 3 seconds after the laser starts. updateBehavior counts down fireCooldown while
 * running and tries canFireLaser, which checks the target and enters the laser state if it can;
 * higher levels get shorter cooldowns.
 */
package game.enemy;

import com.badlogic.gdx.math.Vector2;

import app.game4.LaserBeam;

import app.events.IdGenerator;

import effects.BoneStepEffect;

import app.spine.SpineActor;

/**
 * 会发射激光的敌人。
 */
public class LaserEnemy extends PocongEnemy {
    protected boolean canReceiveHit;

    /**
     * Event id posted by destroy when canReceiveHit is set.
     */
    public final static int LASER_STATE_ID = IdGenerator.nextId();
    /**
     * Set by loadGlassesSkin; canFireLaser refuses to fire until then.
     */
    private boolean glassesLoaded;
    private AnimState laserState = new AnimState("laser");
    /**
     * When false, the laser may be fired only from alertState; changed through setCanFire.
     */
    private boolean canFire2 = true;
    private int variant = 0;
    /**
     * Scratch vector recomputed on every update.
     */
    private Vector2 laserOffset = new Vector2();
    private LaserBeam laserEffect;

    public LaserEnemy(BaseEnemy.SpawnData context, int variant) {
        super(context);
        this.variant = variant;
        // 加一个 transition
        runState.addTransition(laserState);
        runState.addTransition(laserState);
        idleState.addTransition(laserState);

        laserState.setEnterListener(new AnimState.EnterListener() {

            @Override
            public void onEnter(int currentStateId) {
                // Stops moving while firing; the completion callback forces the state back to run.
                setMoveDirection(0);
                animation.setAnimationWithListener("attack_laser", false, 1f, new SpineActor.CompleteListener() {
                    @Override
                    public void onComplete() {
                        setState(runState, true);
                    }
                });
            }
        });

        addSpawnItem(new BoneStepEffect());

        // The first laser attempt waits at least one second of run time.
        fireCooldown = 1f;
        // 使用 b 动画前缀
        name = "b";

        // Variant 1 gets the second glasses attachment; every other variant gets the first.
        loadGlassesSkin();

        /** 激光 effect */
        laserEffect = new LaserBeam(variant);
        if(variant != 0){
            /** 不接受命中  */
            if(canReceiveHit){
                canReceiveHit = false;
            }
        }

    }

    private void loadGlassesSkin(){
        if(variant == 1){
            animation.getSkeleton().setAttachment("glasses", "enemy1/laser_glasses2");
        } else {
            animation.getSkeleton().setAttachment("glasses", "enemy1/laser_glasses");
        }
        glassesLoaded = true;
    }

    private boolean canFireLaser() {
        if (target == null) {
            return false;
        }
        if(!glassesLoaded){
            return false;
        }
        if(state != alertState && !canFire2){
            return false;
        }
        // Only a target more than 64 units above fails here; any depth below passes.
        float dy = target.getY() - getY();
        if (dy > 64) {
            return false;
        }
        // 要求范围在 400 之内
        float dx = target.getX() - getX();
        if (Math.abs(dx) > 400) {
            return false;
        }
        // 要求方向对
        if (getScaleX() > 0 && dx < 0) {
            return false;
        }
        if (getScaleX() < 0 && dx > 0) {
            return false;
        }
        // The sight check comes last, after the cheap range and facing tests.
        if (!getWorld().canReach(this, target, 10, sightRange)) {
            return false;
        }

        // A successful check also enters the laser state, so this is a firing attempt and not a
        // pure query.
        if(setStateNoForce(laserState)){
            return true;
        }
        return false;
    }

    private void stopLaser(){
        // Does nothing unless the beam is in the world; the flame is disposed 0.91 seconds after
        // the beam is destroyed.
        if(laserEffect != null && laserEffect.getWorld() != null){
            laserEffect.stopFlame();
            laserEffect.destroy();
            scheduler.addOneShot(0.91f, this::endLaserEffect);
        }
    }

    private void endLaserEffect(){
        laserEffect.disposeFlame();
    }

    private void stopLaserDelayed() {
        stopLaser();
    }

    private void startLaser() {
        // If the beam is already in the world, only the stop call is scheduled again; otherwise it
        // is reset, placed, layered above this actor, and an attack event is posted.
        if(laserEffect.getWorld() == null){
            laserEffect.reset();
            laserEffect.setX(getX());
            laserEffect.setY(getY());
            getWorld().addActor(laserEffect);
            laserEffect.setZIndex(getZIndex() + 1);
            laserEffect.setTarget(this);
            act(0);
            postEvent(BaseEnemy.EVENT_ATTACK);
        }
        // 激光有最大时长，3 秒停止
        scheduler.addTween(3f, 10012233, this::stopLaserDelayed);
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        if(laserEffect != null) {
            // The offset (10, 17) is mirrored by the facing, then rotated by the attach rotation
            // minus 90. Facing left with rotation 90 gives (-10, 17), unrotated, and a beam angle
            // of 180, which points left.
            laserOffset.x = 10;
            laserOffset.y = 17;
            if(getScaleX()< 0){
                laserOffset.x = -laserOffset.x;
            }
            float angle = dizzyAttach.getRotation() - 90f;
            laserOffset.rotateDeg(angle);
            float x = dizzyAttach.getX();
            float y = dizzyAttach.getY();

            if(getScaleX() < 0){
                angle += 180f;
            }
            laserEffect.setX(x + laserOffset.x);
            laserEffect.setY(y + laserOffset.y);
            laserEffect.setRotation(angle);

        }
    }

    @Override
    protected void onAnimationEvent(String eventName) {
        super.onAnimationEvent(eventName);
        // The animation events decide when the beam starts and stops within the laser animation.
        if(eventName.equals("laser")){
            startLaser();
        } else if(eventName.equals("laser_stop")){
            stopLaser();
        }
    }

    /** 难度 3 及以上时，立刻推进一小段时间并尝试发射激光。 */
    @Override
    public void onActivate() {
        super.onActivate();
        // From level 3 up, activation advances 0.16 seconds and tries to fire at once.
        if(getLevel() >= 3){
            act(0.16f);
            canFireLaser();
        }
    }

    public void setCanFire(boolean canFire) {
        this.canFire2 = canFire;
    }

    private float fireCooldown;

    @Override
    protected void updateBehavior(float delta) {
        super.updateBehavior(delta);

        if (target != null) {
            if (state == runState || state == runState) {
                // After a successful attempt, the cooldown is 0.8 at level 1, 0.6 at level 2, 0.5
                // at level 3, 0.3 above 3, and 1 otherwise; a failed attempt retries after 0.2.
                fireCooldown -= delta;
                if (fireCooldown < 0) {
                    if (canFireLaser()) {
                        fireCooldown = 1f;
                        if (getLevel() == 1) {
                            fireCooldown = 0.8f;
                        } else if (getLevel() == 2){
                            fireCooldown = 0.6f;
                        } else if (getLevel() == 3) {
                            fireCooldown = 0.5f;
                        } else if (getLevel() > 3) {
                            fireCooldown = 0.3f;
                        } else if (getLevel() >= 5) {
                            fireCooldown = 0.2f;
                        }
                    } else {
                        fireCooldown = 0.2f;
                    }
                }
            }
        }
    }

    @Override
    protected boolean canTurnAround() {
        // Turning is blocked while the laser fires, so the beam keeps its direction.
        if (state == laserState) {
            return false;
        }
        return super.canTurnAround();
    }

    @Override
    protected void updateTilt() {
        super.updateTilt();
        // Every tilt update outside the laser state calls stopLaser, which is a no-op when the
        // beam is not in the world.
        if (state != laserState) {
            stopLaser();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // LASER_STATE_ID is posted only while canReceiveHit is true.
        if (canReceiveHit) {
            postEvent(LASER_STATE_ID);
        }
    }

}
