/*
 * Skin with id 4 and keys "sk4" and "sk4_full", as Skin.forId(4) builds.
 */
package cosmetics;

public class Skin4 extends Skin {

    @Override
    public String getKey() {
        return "sk4";
    }

    @Override
    public String getFullKey() {
        return "sk4_full";
    }

    @Override
    public int getId() {
        return 4;
    }
}
