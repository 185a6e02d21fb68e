package game.level;

import app.collision.GameActor;

/**
 * A body of water of a level: a still sensor region that characters can enter and dive in. Its
 * top is the water line.
 */
public class WaterBody extends GameActor {

    public WaterBody(float width, float height) {
        setBodySize(width, height);
        setSensor(true);
        setSolid(false);
        setDynamic(false);
        setGravityScale(0);
    }
}
