/*
 * Shop item that create builds for level 2, keyed "donat" and named from text 1 of GameConfig.ads.
 */
package app.items;

import app.game2.GameConfig;

public class DonatItem extends ShopItem {

    protected DonatItem(int level) {
        super(level);
        setName(GameConfig.ads.getText(1));
    }

    @Override
    public String getKey() {
        return "donat";
    }

    @Override
    public String getIconName() {
        return "donat_icon";
    }
}
