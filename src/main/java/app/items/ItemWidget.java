/*
 * Wraps a ShopItem in an actor that shows the main-atlas image named by the item's key, drawn at
 * double scale.
 */
package app.items;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import app.game3.DecoratedActor;
import app.game2.GameAtlases;
import app.screen.ImageFactory;

public class ItemWidget extends DecoratedActor {



    private ShopItem item;

    public ItemWidget(ShopItem item) {

        this.item = item;

        setTransform(false);
        setScale(2.0f, 2.0f);

        icon = ImageFactory.atlasImage(GameAtlases.mainAtlas, item.getKey());
        addActor(icon);
        // Negative half width puts the icon's centre at x = 0, so the widget is placed by its
        // centre.
        icon.setX(-icon.getWidth() / 2);
        icon.setY(0);


    }

    protected Image icon;


    public ShopItem getItem() {
        return item;
    }

}
