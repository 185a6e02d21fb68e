/*
 * Gives the keys "sk_bat" and "sk_bat_full" for skin id 6, the id Skin.forId maps to BatSkin.
 */
package cosmetics;

public class BatSkin extends Skin {
    @Override
    public String getKey() {
        return "sk_bat";
    }

    @Override
    public String getFullKey() {
        return "sk_bat_full";
    }

    @Override
    public int getId() {
        return 6;
    }
}
