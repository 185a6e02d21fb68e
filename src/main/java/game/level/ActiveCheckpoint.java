/*
 * A checkpoint variant that collides with mass 1 and swaps the base lamp image for a different
 * lamp sprite at the same height.
 */
package game.level;

import app.game4.Atlases;
import app.screen.ImageFactory;

public class ActiveCheckpoint extends Checkpoint {
    public ActiveCheckpoint(String name) {
        super(name);

        setBodySize(32, 120, 45);
        setMass(1);
        setCollidable(true);

        lamp.remove();
        addActor(lamp = ImageFactory.atlasImage(Atlases.levelAtlas, "cp_lamp2"));
        lamp.setX(-lamp.getWidth() / 2);
        lamp.setY(-getHeight() / 2 + 47);
    }
}
