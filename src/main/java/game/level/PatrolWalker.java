package game.level;

import game.enemy.Hero;
import app.collision.GameActor;

/**
 * A door that lets the hero through in one direction only.
 * The direction (1 = right, -1 = left) is set by which side of it is solid,
 * @see PatrolWalker#getDirection(). After letting the hero through,
 * the door turns solid again after a delay.
 */

public class PatrolWalker extends Door {

    private int direction;
    private float turnCooldown;

    public PatrolWalker(float x, float y, String target, int targetId) {
        super(x, y, target, targetId);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (turnCooldown > 0) {
            turnCooldown -= delta;
            if (turnCooldown <= 0) {
                setSolid(true);
            }
        }
    }

    /**
     * Checks 10 units past each edge, and the right side wins if both are solid. If neither side
     * is solid, the direction is unchanged.
     */
    public void turnAtEdge() {
        if (getWorld().hitsAny(getRight() + 10, getY(), false)) {
            direction = 1;
        } else if (getWorld().hitsAny(getLeft() - 10, getY(), false)) {
            direction = -1;
        }
    }

    public int getDirection() {
        return direction;
    }

    @Override
    public void onContact(GameActor actor) {
        if (locked)
            return;

        if (actor instanceof Hero && !actor.isDisabled()) {
            // The hero passes only when facing the door's direction, judged by the sign of scaleX.
            // Direction 0 never lets anyone through.
            boolean move = (getDirection() > 0 && actor.getScaleX() > 0) || (getDirection() < 0 && actor.getScaleX() < 0);
            if (move) {
                setSolid(false);
                fireEvent(EXIT_EVENT);
                // The door stays non-solid for 2 s, then update() makes it solid again.
                turnCooldown = 2;
            }
        }
    }
}
