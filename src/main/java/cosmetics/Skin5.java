/*
 * Skin with id 5 and keys "sk5" and "sk5_full", as Skin.forId(5) builds.
 */
package cosmetics;

public class Skin5 extends Skin {

    @Override
    public String getKey() {
        return "sk5";
    }

    @Override
    public String getFullKey() {
        return "sk5_full";
    }

    @Override
    public int getId() {
        return 5;
    }
}
