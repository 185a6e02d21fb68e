/*
 * Each update, while the owner's bottom is below the target actor's top, forces the owner's
 * vertical velocity to 100 and fires ceilingEvent; when the owner's x falls outside the target's
 * left–right span it fires edgeEvent, at most once per update.
 */
package app.ai;

import app.collision.GameActor;
import app.events.IdGenerator;

public class ArenaBoundsBehavior extends Behavior {
    public static final int ceilingEvent = IdGenerator.nextId();
    public static final int edgeEvent = IdGenerator.nextId();
    private GameActor target;

    public ArenaBoundsBehavior(GameActor gameActor) {
        this.target = gameActor;
    }

    @Override // app.ai.Behavior
    public void update(float f) {
        if (this.owner.getBottom() < this.target.getTop()) {
            this.owner.setVelocityY(100.0f);
            fire(ceilingEvent);
        }
        if (this.owner.getX() < this.target.getLeft()) {
            fire(edgeEvent);
        } else if (this.owner.getX() > this.target.getRight()) {
            fire(edgeEvent);
        }
    }
}
