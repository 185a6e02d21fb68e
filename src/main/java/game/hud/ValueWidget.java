/*
 * A Group holding one float that subclasses set and callers poll; reset zeroes it.
 */
package game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;

public abstract class ValueWidget extends Group {
    protected float value;

    public float getValue() {
        return value;
    }

    public void reset() {
        value = 0;
    }
}
