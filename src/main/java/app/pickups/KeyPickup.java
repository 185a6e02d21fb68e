package app.pickups;

import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game2.GameAtlases;
import app.game3.SizedPanel;
import app.screen.ImageFactory;

/**
 * A key on the chase map (type 4). Its id matches the lock id of the door it opens.
 */
public class KeyPickup extends SizedPanel {

    private final int key;

    public KeyPickup(int key) {
        this.key = key;
        setType(4);
        Actor image = ImageFactory.atlasImage(GameAtlases.mainAtlas, "icon_key" + key);
        addActor(image);
        image.setX(-image.getWidth() / 2);
        image.setY(-image.getHeight() / 2);
    }

    public int getKey() {
        return key;
    }
}
