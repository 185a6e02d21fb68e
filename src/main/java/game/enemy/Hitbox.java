package game.enemy;

import app.collision.GameActor;

/**
 * Zero gravity and not solid, so it neither falls nor blocks. It is not collidable until an owner
 * is set.
 */
public class Hitbox extends GameActor {
    private BaseEnemy owner;
    private float offsetX;
    private float offsetY;
    private boolean active;

    public Hitbox() {
        setCollidable(false);
        setGravityScale(0);
        setSolid(false);
    }

    public Hitbox(BaseEnemy owner) {
        this();
        setOwner(owner);
    }

    public BaseEnemy getOwner() {
        return owner;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Collidability follows whether an owner exists. update(0) refreshes it at once without
     * advancing time.
     */
    public void setOwner(BaseEnemy owner) {
        this.owner = owner;
        setCollidable(owner != null);
        update(0);
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
