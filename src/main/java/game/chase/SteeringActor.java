/*
 * Moves an actor by steering. setTarget stores a direction; update turns it into a fixed-size
 * acceleration, caps the speed at maxSpeed, optionally rotates toward the heading, then calls the
 * base update. It also holds the current State, changed through changeState, and buffers collision
 * refs until resetContacts.
 */
package game.chase;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import app.game3.DecoratedActor;

public abstract class SteeringActor extends DecoratedActor {
    protected State currentState;

    protected boolean dying;
    private final Vector2 spareVector = new Vector2();
    private final Vector2 desiredVelocity;
    private final Vector2 targetPoint;
    protected float maxSpeed;
    private final Array buffer;
    private float lockTimer;
    private Action rotateAction;
    protected boolean autoRotate = true;
    private boolean inputEnabled = true;

    public SteeringActor() {
        setTransform(true);
        setRadius(20);
        desiredVelocity = new Vector2();
        targetPoint = new Vector2();
        maxSpeed = 300f;
        damping = 0.2f;
        buffer = new Array();
        padding = 40f;
    }

    @Override
    public void update(float delta) {
        // update rotation direction
        if (getVelocity().len2() > 1f && autoRotate) {
            // Wrapped into -180..180 so the turn takes the short way; e.g. heading 350 with
            // rotation 10 gives 340, wrapped to -20.
            float deg = getVelocity().angleDeg() - getRotation();
            while (deg > 180f) {deg -= 360f;}
            while (deg < -180f) {deg += 360f;}
            // The previous rotation action is removed so turns do not stack.
            if (rotateAction != null) {
                removeAction(rotateAction);
            }
            addAction(rotateAction = Actions.rotateBy(deg, 0.05f, Interpolation.sine));
        }
        // targetPoint is read as a direction, and subclasses pass offsets from the actor. (0,0)
        // adds no acceleration but leaves the current velocity as it is.
        setDesiredDirection(targetPoint.x, targetPoint.y);
        setVelocityX(getVelocityX() + desiredVelocity.x * delta);
        setVelocityY(getVelocityY() + desiredVelocity.y * delta);
        // limit max speed
        if (getVelocity().len2() > maxSpeed * maxSpeed) {
            getVelocity().nor().scl(maxSpeed);
        }

        // lockFor disables input until this timer runs out.
        if (lockTimer > 0) {
            lockTimer -= delta;
            if (lockTimer <= 0)
                setInputEnabled(true);
        }

        super.update(delta);
    }

    public Vector2 getDesiredVelocity() {
        return desiredVelocity;
    }

    public Array getBuffer() {
        return buffer;
    }

    /** Caps the speed; 0 holds the actor still. */
    public void setSpeed(float speed) {
        maxSpeed = speed;
    }

    public boolean isDying() {
        return dying;
    }

    public void setPath(float[] path) {
    }

    protected void onStateChanged() {

    }

    public void setInputEnabled(boolean b) {
        this.inputEnabled = b;
    }

    /**
     * Ignored while dying or locked, so the previous target keeps steering.
     */
    public void setTarget(float targetX, float targetY) {
        if (isDying())
            return;
        if (!inputEnabled)
            return;
        targetPoint.set(targetX, targetY);
    }


    public void setDesiredDirection(float x, float y) {
        if (x == 0 && y == 0) {
            desiredVelocity.set(0, 0);
        } else {
            // Any non-zero direction becomes an acceleration of length 10000, e.g. (3,4) becomes
            // (6000,8000).
            desiredVelocity.set(x, y).nor().scl(10000f);
        }
    }

    public void lockFor(float secs) {
        this.lockTimer = secs;
        setInputEnabled(false);
    }

    protected void setState(State state) {
        changeState(state, false);
    }

    @Override
    public void resetContacts() {
        super.resetContacts();
        buffer.clear();
    }

    // a forced change skips the allowed-transition check
    protected void changeState(State state, boolean force) {
        // Re-entering the current state does nothing, so enter listeners do not run again; the
        // first state ever set skips the check. The state's listener runs before onStateChanged.
        if (currentState != null) {
            if (currentState == state)
                return;
            if (!force && !currentState.canTransitionTo(state)) {
                return;
            }
        }
        currentState = state;
        currentState.enter(0);
        onStateChanged();
    }

    @Override
    public void onCollision(Array refs) {
        // Refs collect here until resetContacts clears them.
        buffer.addAll(refs);
    }
}
