/*
 * Lays out a row of count placeholder dots, then places one Star icon over the next free slot for
 * each addItem call. isFull reports true once the number of added stars equals count.
 */
package game.ui;

import app.game2.GameAtlases;
import app.screen.ImageFactory;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import app.pickups.Star;

public class ProgressDots extends Group {
    private int count;
    private Array items = new Array();

    public ProgressDots(int count){
        setTransform(false);
        this.count = count;
        Image bg = new Image(new NinePatch(GameAtlases.mainAtlas.findRegion("key_ind_bg"), 5, 5, 5, 5));
        // Slots are 30 apart with 20 pixels of margin at each end; count 3 gives a width of 100
        // and slot centres at 20, 50 and 80.
        bg.setSize(40 + (count - 1) * 30, 26);
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());
        for(int i = 0; i < count; i++){
            Image img = ImageFactory.atlasImage(GameAtlases.uiAtlas, "dot");
            addActor(img);
            img.setY(getHeight() / 2 - img.getHeight() / 2);
            img.setX(20 + i * 30 - img.getWidth() / 2);
        }
    }

    public void addItem(Star target){
        Actor actor = target.getIcon();
        addActor(actor);
        actor.setY(getHeight() / 2 - actor.getHeight() / 2);
        // The slot index is the number of stars added so far, so the icon covers the next unfilled
        // dot. The star is added to items only after it is positioned.
        actor.setX(20 + items.size * 30 - actor.getWidth() / 2);
        items.add(target);
    }

    public boolean isFull(){
        return items.size == count;
    }
}
