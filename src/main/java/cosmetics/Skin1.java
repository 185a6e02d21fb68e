/*
 * Skin with id 1 and keys "sk1" and "sk1_full", as Skin.forId(1) builds.
 */
package cosmetics;

public class Skin1 extends Skin {

    @Override
    public String getKey() {
        return "sk1";
    }

    @Override
    public String getFullKey() {
        return "sk1_full";
    }

    @Override
    public int getId() {
        return 1;
    }
}
