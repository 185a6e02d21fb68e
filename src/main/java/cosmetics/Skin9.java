/*
 * Skin with keys "sk9" and "sk9_full" and id 10, the id Skin.forId maps here.
 */
package cosmetics;

public class Skin9 extends Skin {
    @Override
    public String getKey() {
        return "sk9";
    }

    @Override
    public String getFullKey() {
        return "sk9_full";
    }

    @Override
    public int getId() {
        return 10;
    }
}
