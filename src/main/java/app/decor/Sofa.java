/*
 * Shows the sofa image centred on the element's origin, sizes the element to match that image, and
 * reports type 8 from getType.
 */
package app.decor;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.screen.ImageFactory;

public class Sofa extends SceneElement {

    protected Sofa() {
        Image sofa = ImageFactory.image("images/sofa1.png");
        setSize(sofa.getWidth(), sofa.getHeight());
        sofa.setX(-sofa.getWidth()/2);
        sofa.setY(-sofa.getHeight()/2);
        addActor(sofa);
    }

    @Override
    public int getType() {
        return 8;
    }
}
