package game.level;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Something the hero can land on from a jump (ProximityWatcher): where it stands, which way it
 * faces and whether it still lives.
 */
public interface JumpTarget {
    float getX();

    float getTop();

    int getDirection();

    boolean isAlive();

    Group getParent();
}
