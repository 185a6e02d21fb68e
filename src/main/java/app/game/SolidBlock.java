package app.game;

import app.collision.GameActor;

/**
 * Used for invisible collision testing Can be solid or not.
 */

public class SolidBlock extends GameActor {

    private boolean solid = true;

    /**
     * The solid flag is only stored and exposed through isSolid; this class's own collision setup
     * does not depend on it.
     */
    public SolidBlock(float width, float height, boolean solid) {
        setDynamic(false);
        setGravityScale(0);
        setSize(width, height);
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
