package app.pickups;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game2.GameAtlases;
import app.game3.SizedPanel;
import app.screen.ImageFactory;

/**
 * A coin on the chase map; the level screen counts it into the HUD bag when the player touches it.
 */
public class Coin extends SizedPanel {

    public Coin() {
        Actor image = ImageFactory.atlasImage(GameAtlases.mainAtlas, "coin");
        addActor(image);
        image.setX(-image.getWidth() / 2);
        image.setY(-image.getHeight() / 2);
    }
}
