/*
 * A bare body of the given size with no image, collisions or mass.
 */
package game.level;

import app.collision.GameActor;

public class HiddenActor extends GameActor {
    public HiddenActor(float w, float h) {
        setBodySize(w, h);
        setCollidable(false);
        setMass(0);
    }
}
