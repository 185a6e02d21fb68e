package app.game4;

import com.badlogic.gdx.files.FileHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a key=value text file found through AssetFiles into a map of trimmed strings, which has,
 * get and getInt read. A missing file leaves the map empty, so every lookup misses.
 */
public class PropertyFile {
    private final Map entries = new HashMap();

    public PropertyFile(String filename) {
        FileHandle fh = AssetFiles.resolveFile(filename);
        if (fh.exists()) {
            String content = fh.readString();
            parse(content);
        }
    }

    private void parse(String text) {
        String[] lines = text.split("\n");
        for (String line : lines) {
            // Splitting on every "=" keeps only the text between the first and second, so "a=b=c"
            // stores "b". Lines without "=" or with nothing after it are skipped, and a repeated
            // key keeps its last value.
            String[] parts = line.split("=");
            if (parts.length > 1) {
                String name = parts[0].trim();
                String value = parts[1].trim();
                entries.put(name, value);
            }
        }
    }

    public boolean has(String name) {
        return entries.containsKey(name);
    }

    public String get(String name) {
        return (String) entries.get(name);
    }

    /**
     * "12" gives 12; "1.5", a blank value or an absent key gives defaultValue.
     */
    public int getInt(String name, int defaultValue) {
        if (entries.containsKey(name)) {
            String value = (String) entries.get(name);
            try {
                int result = Integer.parseInt(value);
                return result;
            } catch (NumberFormatException ex) {
                // not a number: fall back to the default
            }
        }
        return defaultValue;
    }
}
