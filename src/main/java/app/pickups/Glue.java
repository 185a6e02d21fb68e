package app.pickups;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game2.GameAtlases;
import app.game3.SizedPanel;
import app.screen.ImageFactory;

/**
 * A glue pot on the chase map; touching it gives the player score.
 */
public class Glue extends SizedPanel {

    public Glue() {
        Actor image = ImageFactory.atlasImage(GameAtlases.mainAtlas, "glue");
        addActor(image);
        image.setX(-image.getWidth() / 2);
        image.setY(-image.getHeight() / 2);
    }
}
