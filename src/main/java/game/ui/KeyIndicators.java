/*
 * Shows one slot per required key id on a 26-high strip. Ids that have been collected get a
 * key-specific icon and the rest get an empty icon. addKey records an id and rebuilds every icon
 * from scratch through refresh.
 */
package game.ui;

import app.game2.GameAtlases;
import app.screen.ImageFactory;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class KeyIndicators extends Group {
    private float spacing = 2.0f;
    private float slotWidth = 18.0f;
    private float padding = 5.0f;

    private int[] keys;
    private Array collected = new Array();
    private Array<Image> icons = new Array<Image>();

    public KeyIndicators(int[] keys){
        this.keys = keys;
        Image bg = new Image(new NinePatch(GameAtlases.mainAtlas.findRegion("key_ind_bg"), 5, 5, 5, 5));
        // Width is two paddings plus the slots and the gaps between them; three keys give 10 + 54
        // + 4 = 68.
        bg.setSize(padding * 2 + keys.length * slotWidth + (keys.length - 1) * spacing, 26);
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());
        refresh();
    }

    private void refresh(){
        for (Image image : icons) {
            image.remove();
        }
        float x = padding;
        for(int key: keys){
            Image img;
            // contains with identity false compares by equals, so boxed ids match the int key, and
            // collecting the same id twice still shows one icon.
            String spriteName = collected.contains(key, false)? "icon_key" + key: "icon_key_none";
            img = ImageFactory.atlasImage(GameAtlases.mainAtlas, spriteName);
            icons.add(img);
            addActor(img);
            img.setX(x);
            img.setY(3);
            // Advances one slot plus its gap, which is 20 pixels per key.
            x += slotWidth + spacing;
        }
    }

    public void addKey(int id){
        collected.add(id);
        refresh();
    }
}
