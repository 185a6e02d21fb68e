/*
 * A gravity-free, non-solid collectible with an int value; touching a Hero calls collect, which
 * only fires STATE_COLLECT and does not remove the pickup.
 */
package game.enemy;

import app.collision.GameActor;
import app.events.IdGenerator;

public class Pickup extends GameActor {

    public static final int STATE_COLLECT = IdGenerator.nextId();
    private int value;

    public Pickup(int value, float r, float dir) {
        this.value = value;
        setBodySize(r, dir);
        setGravityScale(0);
        setSolid(false);
    }

    public int getValue() {
        return value;
    }

    public void collect() {
        fireEvent(STATE_COLLECT);
    }

    @Override
    public void onContact(GameActor other) {
        super.onContact(other);
        if (other instanceof Hero) {
            collect();
        }
    }
}
