/*
 * Reads an optional internal "mod.txt" at construction and applies its key=value lines, acting
 * only on "open_stage". A positive stage number is passed to setPpggrrsst, and getFixedLimit of
 * that stage to setPggllvvliidi. The preferences are then flushed.
 */
package app.game4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import com.ralronix.poconghunter3.GamePrefs;

public class ModLoader {

    public ModLoader() {
        FileHandle fh = Gdx.files.internal("mod.txt");

        if (fh.exists()) {
            String content = fh.readString();
            applyConfig(content);
        }
    }

    private void applyConfig(String content) {
        String[] lines = content.split("\n");
        for (String line : lines) {
            String[] parts = line.split("=");
            // The key is compared without trimming, so "open_stage = 3" does not match. The value
            // is trimmed, which also drops a trailing \r.
            String property = parts[0];
            if (parts.length > 1) {
                String value = parts[1].trim();

                if (property.equals("open_stage")) {
                    // A non-numeric value throws NumberFormatException out of the constructor;
                    // zero or negative stages are ignored.
                    int stage = Integer.parseInt(value);
                    if (stage > 0) {
                        GamePrefs.getInstance().setPpggrrsst(stage);
                        GamePrefs.getInstance().setPggllvvliidi(GamePrefs.getInstance().getFixedLimit(stage));
                        GamePrefs.getInstance().flush();
                    }
                }
            }
        }
    }

}
