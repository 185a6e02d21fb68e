/*
 * Process-wide game statistics restored from and written back to the data store's "stats" entry.
 * init must run before instance(), which returns null until then. The constructor parses entries
 * of the form key,value joined by "&". Three fixed keys fill the primary, secondary and tertiary
 * counters, and keys starting with "e_" fill per-level enemy counts. save() writes back the same
 * format, while the per-name event counts and their total live only in memory.
 */
package game.level;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks game statistics and stores them in the data store
 * as a "key,value&" string, restored on creation.
 */

public class LevelStats {

    private static LevelStats instance;

    private int tertiaryCount;
    private int secondaryCount;
    private int primaryCount;

    private int totalCount;

    /**
     * Keys are the level number joined to a key string, without the "e_" prefix used in storage.
     */
    private final Map<String,Integer> enemyCounts = new HashMap<String,Integer>();
    private final Map<String,Integer> countByName = new HashMap<String, Integer>();

    private final app.events.DataStore preferences;

    private LevelStats(app.events.DataStore preferences) {
        this.preferences = preferences;

        // An empty stored value splits into one empty entry, which has a single field and is
        // skipped, so all counts start at zero.
        String serialized = preferences.getString("stats", "");
        Gdx.app.log("LevelStats", serialized);
        String[] split = serialized.split("&");

        for (String entry : split) {
            String[] subfields = entry.split(",");
            // Entries without a comma are ignored; a value that is not an integer makes parseInt
            // throw NumberFormatException.
            if (subfields.length > 1) {
                String key = subfields[0];
                String value = subfields[1];
                if (key.equals("hfl"))
                    primaryCount = Integer.parseInt(value);
                else if (key.equals("knv"))
                    secondaryCount = Integer.parseInt(value);
                else if (key.equals("bnn"))
                    tertiaryCount = Integer.parseInt(value);
                else if (key.indexOf("e_") == 0) {
                    // The "e_" prefix is stripped here and restored by serialize(), so the keys
                    // round-trip unchanged.
                    enemyCounts.put(key.substring(2), Integer.parseInt(value));
                }
            }
        }
    }

    private String serialize() {
        StringBuilder builder = new StringBuilder();
        builder.append("hfl," + primaryCount + "&");
        builder.append("knv," + secondaryCount + "&");
        builder.append("bnn," + tertiaryCount + "&");

        // HashMap order is unspecified, so enemy entries may be written in any order; parsing does
        // not depend on it.
        for (Map.Entry<String,Integer> entry : enemyCounts.entrySet()) {
            builder.append("e_" + entry.getKey() + "," + entry.getValue() + "&");
        }

        return builder.toString();
    }

    public static LevelStats instance() {
        return instance;
    }

    public static void init(app.events.DataStore preferences) {
        instance = new LevelStats(preferences);
    }

    public void incrementKeyCount(int level, String key) {
        // For example, level 3 with key "bat" counts under "3bat" and is saved as "e_3bat,1&"
        // after its first increment.
        String sign = level + key;
        if (enemyCounts.containsKey(sign)) {
            int c = enemyCounts.get(sign);
            enemyCounts.put(sign, c + 1);
        } else {
            enemyCounts.put(sign, 1);
        }
    }

    public int getPrimaryCount() {
        return primaryCount;
    }

    public void incrementTertiary() {
        tertiaryCount++;
    }

    public void incrementPrimary() {
        primaryCount++;
    }

    public void incrementSecondary() {
        secondaryCount++;
    }

    /**
     * Counts an event by name; these counts are not saved.
     */

    public void countEvent(String key) {
        if (countByName.containsKey(key)) {
            int i = countByName.get(key);
            countByName.put(key, i + 1);
        } else {
            countByName.put(key, 1);
        }
        totalCount++;
    }

    /**
     * Nothing is persisted until this is called; increments made without a later save are lost
     * when the instance is rebuilt.
     */
    public void save() {
        String text = serialize();
        preferences.putString("stats", text);
        preferences.addString("stats");
    }
}
