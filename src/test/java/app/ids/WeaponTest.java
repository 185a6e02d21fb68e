/*
 * Loads the level atlas and the language table from lang.csv once for the class. It checks that
 * Weapon.forId builds each listed id with the expected name and icon, and that ids 2 and 12 give
 * null. The table in place before the class is put back afterwards.
 */
package app.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.events.LocalizedStrings;
import app.game4.Atlases;
import app.game4.GameSettings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Headless;

public class WeaponTest {
    private static LocalizedStrings shared;

    @BeforeClass
    public static void loadAssets() {
        Headless.start();
        Headless.run(() -> {
            // The table set before this class is kept so restoreLanguage can reinstate it after
            // the tests.
            shared = GameSettings.languageTable;
            Atlases.levelAtlas = new TextureAtlas(Gdx.files.internal("atlas/level.atlas"));
            GameSettings.languageTable = new LocalizedStrings(Gdx.files.internal("lang.csv").readString("UTF-8"));
        });
    }

    /** Other tests in this JVM read the table the menus set up. */
    @AfterClass
    public static void restoreLanguage() {
        Headless.run(() -> GameSettings.languageTable = shared);
    }

    @Test
    public void eachWeaponIsBuiltByItsIdWithItsNameAndIcon() {
        // The three arrays run in parallel: index i gives an id, its expected name and its icon.
        // Ids 1 and 8 both expect stick_icon.
        int[] ids = {1, 3, 4, 5, 6, 7, 8, 9, 10};
        String[] names = {"Stick", "Fish Bone", "Hoe", "Weak Bamboo", "Hammer", "Golden Stick", "Metal Pipe", "Monster Axe", "Keris"};
        String[] icons = {"stick_icon", "sword_fishbone_icon", "hoe_icon", "stick_green_icon", "hammer_icon", "stick_gold_icon", "stick_icon", "axe_icon", "keris_icon"};
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            Weapon weapon = Headless.call(() -> Weapon.forId(id));
            assertEquals(id, weapon.getId());
            assertEquals(names[i], weapon.getName());
            assertEquals(icons[i], weapon.getIconName());
        }
    }

    @Test
    public void anIdWithNoWeaponGivesNone() {
        assertNull(Weapon.forId(2));
        assertNull(Weapon.forId(12));
    }
}
