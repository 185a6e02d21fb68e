/*
 * Skin with id 3 and keys "sk3" and "sk3_full", as Skin.forId(3) builds.
 */
package cosmetics;

public class Skin3 extends Skin {

    @Override
    public String getKey() {
        return "sk3";
    }

    @Override
    public String getFullKey() {
        return "sk3_full";
    }

    @Override
    public int getId() {
        return 3;
    }
}
