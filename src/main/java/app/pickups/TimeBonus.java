package app.pickups;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game2.GameAtlases;
import app.game3.SizedPanel;
import app.screen.ImageFactory;

/**
 * A clock on the chase map; touching it adds its seconds to the level timer.
 */
public class TimeBonus extends SizedPanel {

    public final int seconds;

    public TimeBonus(int seconds) {
        this.seconds = seconds;
        Actor image = ImageFactory.atlasImage(GameAtlases.mainAtlas, "time");
        addActor(image);
        image.setX(-image.getWidth() / 2);
        image.setY(-image.getHeight() / 2);
    }
}
