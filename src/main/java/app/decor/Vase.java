/*
 * Shows one of two vase images, picked by variant, centred on the element origin. getType gives 7
 * for variant 2 and 6 for any other variant.
 */
package app.decor;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.screen.ImageFactory;

public class Vase extends SceneElement {

    private int variant;

    protected Vase(int variant) {
        this.variant = variant;

        Image img = null;
        if (variant == 1) {
            img = ImageFactory.image("images/vase1.png");
        } else if (variant == 2) {
            img = ImageFactory.image("images/vase2.png");
        }

        addActor(img);
        // The element takes its size from the chosen image.
        setSize(img.getWidth(), img.getHeight());
        img.setX(-img.getWidth()/2);
        img.setY(-img.getHeight()/2);
    }

    @Override
    public int getType() {
        if(variant == 2) {
            return 7;
        }
        return 6;
    }
}
