/*
 * Controls the player. Each update ticks invulnerability, scales the top speed for the steering
 * step only, then picks idle, run or walk from the resulting speed. Only those three states link
 * to each other, so update never leaves the forced fall and exit states entered by die and
 * startExit. Spine animation events play footstep sounds, switching to the _b variants while
 * sneaking. Top speed comes from resetSpeed or startSneak and is scaled by speedScale and
 * slowFactor.
 */
package game.chase;

import com.badlogic.gdx.Gdx;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game3.SoundManager;
import app.spine.SpineActor;
import app.spine.SpineMeshActor;

public class PlayerActor extends SteeringActor {
    /**
     * setInvulnerable fires EVENT_HURT when a period starts, and update fires EVENT_RECOVER when
     * it ends.
     */
    public static final int EVENT_JUMP = IdGenerator.nextId();
    public static final int EVENT_HURT = IdGenerator.nextId();
    public static final int EVENT_RECOVER = IdGenerator.nextId();

    private SpineActor animation;
    private final State idleState = new State("idle");
    private final State runState = new State("run");
    private final State walkState = new State("walk");
    private final State fallState = new State("fall");
    private final State exitState = new State("exit");

    /**
     * Seconds of invulnerability left; above zero the player is drawn at 0.3 alpha and
     * isInvulnerable is true.
     */
    private float invulnerableTimer;
    private int score;
    private boolean sneaking = false;
    /** Scales the top speed until set again; 1 is full speed. */
    private float speedScale = 1f;
    /** Scales the top speed for one step only; the safe zone renews it on each contact. */
    private float slowFactor = 1f;

    public PlayerActor() {
        // Type 1 here; isHidden looks for overlapping actors of type 2.
        setType(1);
        animation = new SpineMeshActor(Gdx.files.internal("ra/anim/player.atlas"), Gdx.files.internal("ra/anim/player.skel"));
        addActor(animation);
        animation.setY(8f);
        animation.setScale(1.0f);
        animation.setEventListener(new SpineActor.NameCallback() {
            @Override
            public void onEvent(String name) {
                if (name.equals("step1")) {
                    if (sneaking)
                        SoundManager.getInstance().playSound("step1_b");
                    else
                        SoundManager.getInstance().playSound("step1");
                } else if (name.equals("step2")) {
                    if (sneaking)
                        SoundManager.getInstance().playSound("step2_b");
                    else
                        SoundManager.getInstance().playSound("step2");
                }
            }
        });

        autoRotate = false;

        idleState.addTransition(runState);
        runState.addTransition(idleState);
        idleState.addTransition(walkState);
        runState.addTransition(walkState);
        walkState.addTransition(runState);
        walkState.addTransition(idleState);

        idleState.setListener(new State.Listener() {
            @Override
            public void onEnter(int event) {
                animation.setAnimation("idle", true, 1);
            }
        });
        runState.setListener(new State.Listener() {
            @Override
            public void onEnter(int event) {
                animation.setAnimation("run", true, 2.5f);
            }
        });

        walkState.setListener(new State.Listener() {
            @Override
            public void onEnter(int event) {
                animation.setAnimation("walk", true, 1.6f);
            }
        });

        fallState.setListener(new State.Listener() {
            @Override
            public void onEnter(int event) {
                animation.setAnimation("fall", false, 1);
            }
        });

        exitState.setListener(new State.Listener() {
            @Override
            public void onEnter(int event) {
                animation.setAnimation("success", false, 1);
            }
        });

        // Starts in idle with top speed 300, not sneaking.
        setState(idleState);
        resetSpeed();
    }

    @Override
    public void update(float delta) {
        if (invulnerableTimer > 0) {
            invulnerableTimer -= delta;
            // Alpha is set every frame while the timer runs, and set back to 1 on the frame it
            // reaches zero.
            getColor().a = 0.3f;
            if (invulnerableTimer <= 0) {
                fireEvent(EVENT_RECOVER);
                getColor().a = 1f;
            }
        }

        // The cap is scaled only for the steering step and then restored, so scaling never builds
        // up across frames. For example, 300 with speedScale 0.5 and slowFactor 0.5 gives 75 for
        // this frame.
        float speed = maxSpeed;
        maxSpeed = speed * speedScale * slowFactor;
        slowFactor = 1f;
        super.update(delta);
        maxSpeed = speed;

        // 60 is a squared speed, about 7.7 units per second; below it the player counts as idle.
        if (getVelocity().len2() > 60f) {
            if (!sneaking)
                setState(runState);
            else
                setState(walkState);
        } else setState(idleState);

        if (getVelocityX() > 0)
            setScaleX(1.0f);
        else if (getVelocityX() < 0)
            setScaleX(-1.0f);
    }

    public void addScore(int value) {
        score += value;
    }

    /**
     * Turns off collisions and forces exit; no transition leads out of it.
     */
    public void startExit() {
        setCollidable(false);
        changeState(exitState, true);
    }

    /**
     * dying makes SteeringActor ignore setTarget; fall is forced and then kept.
     */
    public void die() {
        dying = true;
        setCollidable(false);
        changeState(fallState, true);
        getScaleX();
    }

    public boolean isInvulnerable() {
        return invulnerableTimer > 0;
    }

    /** Hidden while standing in a safe zone (type 2), where the turrets cannot lock on. */
    public boolean isHidden() {
        // Scans every actor in the world on each call.
        for (GameActor actor : getWorld().getActors()) {
            if (actor.getType() == 2 && getWorld().overlaps(this, actor)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    /**
     * Sets the top speed to 300 and ends sneaking, replacing any earlier setSpeed or startSneak
     * value.
     */
    public void resetSpeed() {
        this.maxSpeed = 300;
        sneaking = false;
    }

    @Override
    public void dispose() {
        animation.dispose();
        super.dispose();
    }

    /**
     * HURT fires only when not already invulnerable. The duration is replaced either way, so a
     * shorter value can cut a running period short.
     */
    public void setInvulnerable(float duration) {
        if (invulnerableTimer <= 0) {
            fireEvent(EVENT_HURT);
        }
        invulnerableTimer = duration;
    }

    public void setSpeedScale(float speedScale) {
        this.speedScale = speedScale;
    }

    public void setSlowFactor(float slowFactor) {
        this.slowFactor = slowFactor;
    }

    /**
     * Lowers the top speed to 150 and switches footsteps and the moving state to walking.
     */
    public void startSneak() {
        this.maxSpeed = 150;
        sneaking = true;
    }
}
