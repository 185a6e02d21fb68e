package game.level;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;

/**
 * A lever or bridge of a level, found by its index. Closing it shows it closed and makes it
 * solid, so it can be walked on.
 */
public class Lever extends GameActor {
    private final int index;
    private final Image image;

    public Lever(int index) {
        this.index = index;
        image = ImageFactory.atlasImage(Atlases.levelAtlas, "switch_btn_off");
        image.setPosition(-image.getWidth() / 2, -image.getHeight() / 2);
        addActor(image);
        setBodySize(image.getWidth(), image.getHeight());
        setDynamic(false);
        setGravityScale(0);
        setSolid(false);
    }

    public int getIndex() {
        return index;
    }

    public void open() {
        image.setDrawable(ImageFactory.atlasImage(Atlases.levelAtlas, "switch_btn_off").getDrawable());
        setSolid(false);
    }

    /** A closed lever holds back what runs into it, a character too (whose onContact pushes no one). */
    @Override
    public void onContact(GameActor other) {
        if (isSolid()) other.pushOutOf(this);
    }

    public void close() {
        image.setDrawable(ImageFactory.atlasImage(Atlases.levelAtlas, "switch_btn_on").getDrawable());
        setSolid(true);
    }
}
