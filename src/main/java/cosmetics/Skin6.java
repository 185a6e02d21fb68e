/*
 * Skin with keys "sk6" and "sk6_full" and id 7, the id Skin.forId maps here.
 */
package cosmetics;

public class Skin6 extends Skin {
    @Override
    public String getKey() {
        return "sk6";
    }

    @Override
    public String getFullKey() {
        return "sk6_full";
    }

    @Override
    public int getId() {
        return 7;
    }
}
