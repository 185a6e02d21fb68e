package game.level;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import game.enemy.Hero;

/**
 * A chest of a level. State 1 is a closed chest that opens when the hero touches it and fires
 * OPEN_EVENT_ID; any other state given by the map stays as it is. An opened chest is state 2.
 */
public class Chest extends GameActor {
    public static final int OPEN_EVENT_ID = IdGenerator.nextId();

    private int state;
    private final Image closedImage;
    private final Image openImage;

    public Chest(int state) {
        this.state = state;
        closedImage = ImageFactory.atlasImage(Atlases.levelAtlas, "chest");
        openImage = ImageFactory.atlasImage(Atlases.levelAtlas, "chest_open");
        setBodySize(closedImage.getWidth(), closedImage.getHeight());
        for (Image image : new Image[] {closedImage, openImage}) {
            image.setPosition(-image.getWidth() / 2, -closedImage.getHeight() / 2);
            addActor(image);
        }
        openImage.setVisible(false);
        setSolid(false);
        setGravityScale(0);
    }

    public int getState() {
        return state;
    }

    /** Opens the chest at once, without the event. */
    public void unlock() {
        state = 2;
        closedImage.setVisible(false);
        openImage.setVisible(true);
    }

    @Override
    public void onContact(GameActor other) {
        super.onContact(other);
        if (state == 1 && other instanceof Hero) {
            unlock();
            SoundManager.getInstance().play("gate_open");
            fireEvent(OPEN_EVENT_ID);
        }
    }
}
