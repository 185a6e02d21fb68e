/*
 * Level-1 shop item keyed "sempak", with icon "sempak_icon", named from text 2 and using the
 * default description.
 */
package app.items;

import app.game2.GameConfig;

public class SempakItem extends ShopItem {


    protected SempakItem(int level) {
        super(level);
        setName(GameConfig.ads.getText(2));
    }

    @Override
    public String getIconName() {
        return "sempak_icon";
    }

    @Override
    public String getKey() {
        return "sempak";
    }
}
