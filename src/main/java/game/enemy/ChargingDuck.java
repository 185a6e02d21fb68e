/*
 * A faster duck (max speed 300, animation speed 3) that can be armed to turn aggressive on its
 * next collectNearby. It makes itself the carrier of any Hero it touches and then calms down, and
 * it refuses hits from a board slot holding a Hero.
 */
package game.enemy;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.game4.BoardSlot;

public class ChargingDuck extends DuckEnemy {
    private boolean pendingCharge;
    private final Vector2 startPosition = new Vector2();

    public ChargingDuck() {
        maxSpeed = 300;
        animSpeed = 3;
    }

    @Override
    public void update(float delta) {
        super.update(delta);
    }

    /** Where the duck goes back to when the level resets. */
    public Vector2 getStartPosition() {
        // Returns the live vector, so callers that modify it change the stored position.
        return startPosition;
    }

    public void setStartPosition(float x, float y) {
        startPosition.set(x, y);
    }

    public void setPendingCharge(boolean b) {
        pendingCharge = b;
    }

    @Override
    public boolean canTakeHit(GameActor a) {
        if (a instanceof BoardSlot && ((BoardSlot) a).getItem() instanceof Hero) {
            return false;
        }
        return super.canTakeHit(a);
    }

    @Override
    public void collectNearby(Array actors) {
        super.collectNearby(actors);
        // One-shot: the flag is cleared first, so each arming triggers aggression once.
        if (pendingCharge) {
            pendingCharge = false;
            setAggressive(true);
        }
    }

    @Override
    public void onContact(GameActor other) {
        super.onContact(other);
        if (other instanceof Hero) {
            ((Hero) other).setCarried(this);
            setAggressive(false);
        }
    }
}
