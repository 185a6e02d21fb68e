/*
 * Checks the two ways a DataStore's contents move between copies. The exported encoded string,
 * carried in MenuSettings, restores coins, stage, a flag and an int array into another store,
 * replacing values it already held. A saved entry edited in the preferences outside DataStore
 * makes the next open call onCleared and lose its values. Each body runs through Headless.run on
 * the libGDX thread.
 */
package app.events;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import org.junit.Test;

import p8.MenuSettings;
import testsupport.Headless;

public class DataStoreTest {
    /**
     * The listener sets cleared[0] in onCleared so the caller can see whether opening wiped the
     * store; the empty body makes an anonymous subclass.
     */
    private static DataStore open(String name, boolean[] cleared) {
        return new DataStore(name, new DataStore.Listener() {
            public void onCleared() {
                cleared[0] = true;
            }

            public void onFlushed() {
            }
        }, null) {
        };
    }

    @Test
    public void cloudSaveStringRestoresCoinsAndProgressInAFreshStore() {
        Headless.run(() -> {
            DataStore device = open("store-export", new boolean[1]);
            device.putDigits("coins", 1250);
            device.putInt("stage", 4);
            device.putBool("purchaser", true);
            device.putIntArray("unlocked", new int[]{3, 14});
            // The export is read back from MenuSettings' saveString field before it is imported.
            MenuSettings cloud = new MenuSettings(device.exportEncoded());

            DataStore fresh = open("store-import", new boolean[1]);
            // Stage is set to 1 first, so reading 4 afterwards shows the import replaces existing
            // keys.
            fresh.putInt("stage", 1);
            fresh.importEncoded(cloud.saveString);
            assertEquals(1250, fresh.getDigits("coins", 0));
            assertEquals(4, fresh.getInt("stage", 0));
            assertTrue(fresh.getBool("purchaser", false));
            assertArrayEquals(new int[]{3, 14}, fresh.getIntArray("unlocked"));
        });
    }

    @Test
    public void storeAlteredOutsideTheCodeIsClearedOnLoad() throws Exception {
        Headless.run(() -> {
            DataStore store = open("store-tamper", new boolean[1]);
            store.putDigits("coins", 100);
            // Flushing writes the store to preferences, so the next open reads it back: 100 coins
            // and no clearing.
            store.flush();
            boolean[] cleared = new boolean[1];
            assertEquals(100, open("store-tamper", cleared).getDigits("coins", 0));
            assertFalse(cleared[0]);

            Preferences prefs = Gdx.app.getPreferences("store-tamper");
            try {
                // The "data" entry is base64 of compressed JSON; it is inflated, coins:100 becomes
                // coins:99999, and it is re-encoded so the entry still decodes but was changed
                // without DataStore.
                String json = Compression.decodeBase64Inflate(prefs.getString("data"));
                prefs.putString("data", Compression.encodeBase64(json.replace("coins:100", "coins:99999")));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            prefs.flush();
            DataStore reopened = open("store-tamper", cleared);
            assertTrue(cleared[0]);
            // After clearing, the lookup falls back to its default of 0.
            assertEquals(0, reopened.getDigits("coins", 0));
        });
    }
}
