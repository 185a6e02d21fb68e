/*
 * A non-solid, gravity-free 204×127 actor with a centred tunnel image that is mirrored
 * horizontally for side 1; getSide reports the side it was built with.
 */
package game.level;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

// A tunnel pipe, mirrored when placed on side 1
public class TunnelPipe extends GameActor {
    private int side;
    public TunnelPipe(int side){
        setBodySize(204,127);

        Actor image=ImageFactory.atlasImage(Atlases.levelAtlas,"tunnel");
        addActor(image);
        image.setX(-image.getWidth()/2);
        // Places the image's bottom 14 below the body's bottom edge.
        image.setY(-getHeight()/2-14);
        if (side==1) {
            image.setOrigin(Align.center);
            image.setScaleX(-1);
        }
        setSolid(false);
        setGravityScale(0);

        this.side=side;

    }

    public int getSide() {
        return side;
    }
}
