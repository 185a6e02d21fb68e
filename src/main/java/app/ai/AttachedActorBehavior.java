/*
 * Carries a second actor along with the owner, placing it each update at the owner's position plus
 * a Spine bone's world offset, with the x offset subtracted instead when the owner's x scale is
 * negative. While attached, the carried actor has gravity scale 0 and is inactive; onRemove
 * restores gravity scale 1 and reactivates it.
 */
package app.ai;

import app.collision.GameActor;

public class AttachedActorBehavior extends Behavior {
    private GameActor attached;
    private com.esotericsoftware.spine.Bone offset;

    public AttachedActorBehavior(GameActor gameActor, com.esotericsoftware.spine.Bone offset, float f, float f2) {
        this.offset = offset;
        this.attached = gameActor;
        gameActor.setGravityScale(0.0f);
        this.attached.setActive(false);
    }

    @Override // app.ai.Behavior
    public void onRemove() {
        super.onRemove();
        this.attached.setGravityScale(1.0f);
        this.attached.setActive(true);
    }

    @Override // app.ai.Behavior
    public void attach(GameActor gameActor) {
        super.attach(gameActor);
        // Adds the carried actor to the owner's world, at the owner's z index, only when it is in
        // no world yet.
        if (this.attached.getWorld() == null) {
            gameActor.getWorld().addActor(this.attached);
            this.attached.setZIndex(gameActor.getZIndex());
        }
    }

    @Override // app.ai.Behavior
    public void update(float f) {
        this.attached.setX(this.owner.getX() + this.offset.getWorldX());
        if (this.owner.getScaleX() < 0.0f) {
            this.attached.setX(this.owner.getX() - this.offset.getWorldX());
        }
        this.attached.setY(this.owner.getY() + this.offset.getWorldY());
    }
}
