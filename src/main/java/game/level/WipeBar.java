/*
 * After start(dir), the bar widens at 500 units per second from 10 toward a target width (260
 * unless set) while keeping one edge in place. It destroys itself once its target actor has left
 * the world.
 */
package game.level;

import app.collision.ActorStage;
import app.collision.GameActor;

public class WipeBar extends GameActor {
    private boolean expanding;
    private float direction;
    private float targetWidth;
    private GameActor target;

    public WipeBar(GameActor target) {
        targetWidth = 260;

        this.target = target;
        setCollidable(false);
        setMass(0);
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        if (expanding) {
            if (getWidth() < targetWidth) {
                float originLeft = getLeft();
                float oLeft_right = getRight();

                // For example, width 250 with delta 0.1 reaches 300, which is clamped to 260 and
                // stops the expansion.
                setWidth(getWidth() + delta * 500);
                if (getWidth() > targetWidth) {
                    setWidth(targetWidth);
                    expanding = false;
                }

                // grow away from the edge that stays fixed
                if (direction > 0)
                    setX(originLeft + getWidth()/ 2);
                else
                    setX(oLeft_right - getWidth()/ 2);
            }

            if (ActorStage.debugDraw) setDebug(true);
        }

        if (target!=null && target.getWorld() == null) {
            destroy();
        }
    }

    /**
     * A positive dir keeps the left edge fixed and grows rightward, while zero or negative keeps
     * the right edge fixed. Calling start again resets the width to 10.
     */
    public void start(float dir) {
        direction = dir;
        setBodySize(10, 80);
        expanding = true;
    }

    public void setTargetWidth(float targetWidth) {
        this.targetWidth = targetWidth;
    }
}
