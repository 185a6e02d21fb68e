package game.enemy;

import app.collision.GameActor;
import app.game4.BoardSlot;
import game.level.Knife;

/**
 * Zero gravity and not solid, so it neither falls nor blocks. It is not collidable until an owner
 * is set.
 */
public class Hitbox extends GameActor {
    private BaseEnemy owner;
    private float offsetX;
    private float offsetY;
    private boolean active;
    private float rangeX;
    private float rangeY;
    private float damageScale = 1;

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

    /** How far the hitbox reaches from its owner, each way. */
    public void setRangeX(float rangeX) {
        this.rangeX = rangeX;
    }

    public void setRangeY(float rangeY) {
        this.rangeY = rangeY;
    }

    /** Scale of the owner's damage dealt through this hitbox. */
    public void setDamageScale(float damageScale) {
        this.damageScale = damageScale;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * A weapon's strike or a knife on the active hitbox hits its owner as one on the owner does
     * (CharacterActor.onContact), even an owner whose body can't be hit (BaseEnemy.canBeHit).
     */
    @Override
    public void onContact(GameActor other) {
        super.onContact(other);
        if (active && isCollidable() && (other instanceof BoardSlot || other instanceof Knife)) {
            owner.struckOnHitbox = true;
            owner.onContact(other);
            owner.struckOnHitbox = false;
        }
    }
}
