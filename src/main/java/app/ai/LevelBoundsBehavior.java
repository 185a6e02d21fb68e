/*
 * Checks the owner against a CatchArea that setBounds can swap at any time: while the owner's
 * bottom is below the area's top it forces vertical velocity 100 and fires ceilingEvent, and
 * outside the area's left–right span it fires edgeEvent.
 */
package app.ai;

import app.events.IdGenerator;
import game.level.CatchArea;

public class LevelBoundsBehavior extends Behavior {
    public static final int ceilingEvent = IdGenerator.nextId();
    public static final int edgeEvent = IdGenerator.nextId();
    private CatchArea bounds;

    public LevelBoundsBehavior(CatchArea catchArea) {
        setBounds(catchArea);
    }

    @Override // app.ai.Behavior
    public void update(float f) {
        if (this.owner.getBottom() < this.bounds.getTop()) {
            this.owner.setVelocityY(100.0f);
            fire(ceilingEvent);
        }
        if (this.owner.getX() < this.bounds.getLeft()) {
            fire(edgeEvent);
        } else if (this.owner.getX() > this.bounds.getRight()) {
            fire(edgeEvent);
        }
    }

    public void setBounds(CatchArea catchArea) {
        this.bounds = catchArea;
    }
}
