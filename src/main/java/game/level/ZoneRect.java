/*
 * A rectangle with its own id plus a list of ids parsed from a comma-separated string such as
 * "3,7,12".
 */
package game.level;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

public class ZoneRect extends Rectangle {

    public int id;

    private Array ids = new Array();

    public ZoneRect(Rectangle rect, String string, int id) {
        this.id = id;

        set(rect);

        // An empty string leaves the list empty. Otherwise each part must be a plain integer, or
        // Integer.parseInt throws NumberFormatException.
        if (!string.isEmpty()) {
            String[] arr = string.split(",");
            for (String str : arr) {
                ids.add(Integer.parseInt(str));
            }
        }
    }

    public boolean containsId(int id) {
        for (Object obj : ids) {
            if (((Integer) obj).equals(id)) {
                return true;
            }
        }
        return false;
    }
}
