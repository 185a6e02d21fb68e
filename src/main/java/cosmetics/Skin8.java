/*
 * Skin with keys "sk8" and "sk8_full" and id 9, the id Skin.forId maps here.
 */
package cosmetics;

public class Skin8 extends  Skin{
    @Override
    public String getKey() {
        return "sk8";
    }

    @Override
    public String getFullKey() {
        return "sk8_full";
    }

    @Override
    public int getId() {
        return 9;
    }
}
