/*
 * Steers an actor toward a moving target point. setTarget stores the target and offset and turns
 * off collisions, board collisions and gravity. Each applyVelocity then adds acceleration toward
 * the target and caps the speed. checkArrival clears the target, stops the actor and fires
 * arrivedEvent once it is within 32 units. kind is only stored for callers to read.
 */
package app.game4;

import app.collision.GameActor;
import app.events.IdGenerator;

import com.badlogic.gdx.math.Vector2;

public class HomingActor extends GameActor {

    public final static int arrivedEvent = IdGenerator.nextId();

    private final Vector2 toTarget = new Vector2();
    private GameActor target;
    private float maxSpeed = 700f;
    private float targetOffsetX, targetOffsetY;

    private int kind;
    public HomingActor(int kind) {
        this.kind = kind;
    }

    private void checkArrival() {
        toTarget.x = target.getX() + targetOffsetX - getX();
        toTarget.y = target.getY() + targetOffsetY - getY();

        float lenTo = toTarget.len2();
        // Compares squared distances, which avoids a square root: 32 * 32 = 1024, so an offset of
        // (20, 20) gives 800 and counts as arrived.
        if (lenTo < 32f * 32f) {
            target = null;
            // stop
            setVelocity(0f, 0f);
            fireEvent(arrivedEvent);
        }

    }

    @Override
    public void applyVelocity(float delta) {
        super.applyVelocity(delta);
        // Without a target, the actor moves under the base physics only.
        if (target == null) return;
        toTarget.x = target.getX() + targetOffsetX - getX();
        toTarget.y = target.getY() + targetOffsetY - getY();

        // Points toward the target with a fixed acceleration of 1200 units per second squared.
        // Scaled by delta this becomes the frame's velocity change, for example 20 at 60 fps.
        toTarget.setLength(1200f);
        toTarget.scl(delta);

        setVelocityX(getVelocityX() + toTarget.x);
        setVelocityY(getVelocityY() + toTarget.y);

        // clamp vector
        toTarget.set(getVelocity());
        // Caps speed at maxSpeed while keeping the direction. For example, velocity (600, 600) has
        // a length of about 849 and is scaled to about (495, 495).
        if (toTarget.len2() > maxSpeed * maxSpeed) {
            toTarget.setLength(maxSpeed);
            setVelocity(toTarget);
        }

        checkArrival();
    }

    public int getKind() {
        return kind;
    }

    public void setTarget(GameActor target, float offsetX, float offsetY) {
        this.target = target;
        targetOffsetX = offsetX;
        targetOffsetY = offsetY;
        // Collisions off: it touches no actor and passes the level's bodies too, so one sent from a
        // screen edge at the map's wall is not held in it.
        setCollidable(false);
        setBoardCollisions(false);
        setGravityScale(0f);
    }
}
