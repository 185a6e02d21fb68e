/*
 * Level-3 shop item keyed "radio". Of the three shown subclasses, it is the only one that
 * overrides the description, using text 15 instead of text 3.
 */
package app.items;

import app.game2.GameConfig;

public class RadioItem extends ShopItem {

    protected RadioItem(int level) {
        super(level);
        setName(GameConfig.ads.getText(14));
    }

    @Override
    public String getIconName() {
        return "radio_icon";
    }

    @Override
    public String getKey() {
        return "radio";
    }

    @Override
    public String getDescription() {
        return GameConfig.ads.getText(15);
    }
}
