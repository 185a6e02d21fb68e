package app.pickups;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game2.GameAtlases;
import app.game3.SizedPanel;
import app.screen.ImageFactory;

/**
 * A star on the chase map. Each one collected fills a progress dot; the exit shows when all are in.
 */
public class Star extends SizedPanel {

    private final int value;

    private Star(int value) {
        this.value = value;
        addActor(getIcon());
    }

    public static Star create(int value) {
        return new Star(value);
    }

    public int getValue() {
        return value;
    }

    /** A new image of the star, centred on its origin, for the map or the HUD. */
    public Actor getIcon() {
        Actor image = ImageFactory.atlasImage(GameAtlases.mainAtlas, "star");
        image.setX(-image.getWidth() / 2);
        image.setY(-image.getHeight() / 2);
        return image;
    }
}
