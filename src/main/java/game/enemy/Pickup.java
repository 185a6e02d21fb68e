package game.enemy;

import app.collision.GameActor;
import app.events.IdGenerator;

/**
 * Pickup that ignores gravity and does not block movement; collecting it emits STATE_COLLECT.
 */
public class Pickup extends GameActor {

    public static final int STATE_COLLECT = IdGenerator.nextId();
    private int value;

    public Pickup(int value, float r, float dir) {
        this.value = value;
        setHitboxSize(r, dir);
        setGravity(0);
        setSolid(false);
    }

    public int getValue() {
        return value;
    }

    public void collect() {
        emitEvent(STATE_COLLECT);
    }

    @Override
    public void onCollide(GameActor other) {
        super.onCollide(other);
        // Only Hero contact collects. Each contact emits again, because nothing here marks the
        // pickup as taken.
        if (other instanceof Hero) {
            collect();
        }
    }
}
