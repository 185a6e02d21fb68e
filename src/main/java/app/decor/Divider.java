/*
 * Shows the separator image centred on the element's origin, sizes the element to match that
 * image, and reports type 4 from getType.
 */
package app.decor;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.screen.ImageFactory;

public class Divider extends SceneElement {

    protected Divider() {
        Image bed = ImageFactory.image("images/separator.png");
        setSize(bed.getWidth(), bed.getHeight());
        bed.setX(-bed.getWidth()/2);
        bed.setY(-bed.getHeight()/2);
        addActor(bed);
    }

    @Override
    public int getType() {
        return 4;
    }
}
