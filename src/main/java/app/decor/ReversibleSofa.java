/*
 * Shows the sofa image centred on the element origin, mirrored horizontally for variant 2. It
 * reports type 9 for variant 1 and 10 for any other variant.
 */
package app.decor;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import app.screen.ImageFactory;

public class ReversibleSofa extends SceneElement {

    private int variant;

    protected ReversibleSofa(int variant) {
        this.variant = variant;

        Image sofa = ImageFactory.image("images/sofa2.png");
        // A centred origin makes the -1 X scale flip the image in place rather than about its left
        // edge.
        sofa.setOrigin(Align.center);
        // Variant 2 is the mirrored sofa
        if (variant == 2) {
            sofa.setScaleX(-1);
        }
        setSize(sofa.getWidth(), sofa.getHeight());
        sofa.setX(-sofa.getWidth()/2);
        sofa.setY(-sofa.getHeight()/2);
        addActor(sofa);
    }

    @Override
    public int getType() {
        if(variant == 1) {
            return 9;
        }
        return 10;
    }
}
