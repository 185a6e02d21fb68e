/*
 * A small unbreakable stone with a centred "break2" image; it passes debris hits on to Stone and
 * calls breakStone itself only when the hitting debris is below y = -900.
 */
package game.level;

import app.collision.GameActor;
import app.game4.Atlases;
import app.screen.ImageFactory;
import com.badlogic.gdx.scenes.scene2d.Actor;

// A small stone piece that is not breakable itself
public class DebrisPiece extends Stone {

    public DebrisPiece(){
        setBreakable(false);
        Actor image= ImageFactory.atlasImage(Atlases.levelAtlas,"break2");
        addActor(image);
        image.setX(-image.getWidth()/2);
        image.setY(-image.getHeight()/2);

    }

    @Override
    public void onDebrisHit(GameActor debris) {
        super.onDebrisHit(debris);

        if (debris.getY()<-900){
            breakStone();
        }
    }
}
