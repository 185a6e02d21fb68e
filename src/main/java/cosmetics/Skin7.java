/*
 * Skin with keys "sk7" and "sk7_full" and id 8, the id Skin.forId maps here.
 */
package cosmetics;

public class Skin7 extends Skin {
    @Override
    public String getKey() {
        return "sk7";
    }

    @Override
    public String getFullKey() {
        return "sk7_full";
    }

    @Override
    public int getId() {
        return 8;
    }
}
