/*
 * Skin with id 2 and keys "sk2" and "sk2_full", as Skin.forId(2) builds.
 */
package cosmetics;

public class Skin2 extends Skin {

    @Override
    public String getKey() {
        return "sk2";
    }

    @Override
    public String getFullKey() {
        return "sk2_full";
    }

    @Override
    public int getId() {
        return 2;
    }
}
