/*
 * Abstract base for shop items that holds the level, while the subclasses chosen by create supply
 * keys, icon names and descriptions.
 */
package app.items;

import app.collision.GameActor;
import app.game2.GameConfig;

public abstract class ShopItem extends GameActor {

    protected int level;

    protected ShopItem(int level) {
        this.level = level;
    }

    /**
     * Maps levels 1, 2 and 3 to Sempak, Donat and Radio items; any other level returns null.
     */
    public static ShopItem create(int level) {
        ShopItem item = null;

        if(level == 1) {
            item = new SempakItem(level);
        } else if(level == 2) {
            item = new DonatItem(level);
        } else if(level == 3) {
            item = new RadioItem(level);
        }

        return item;
    }

    public int getLevel() {
        return level;
    }

    public abstract String getKey();

    public String getDescription() {
        return GameConfig.ads.getText(3);
    }

    public abstract String getIconName();
}
