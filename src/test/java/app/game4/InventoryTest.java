/*
 * Exercises Inventory together with GamePrefs, each body inside Headless.run. A test changes gold,
 * items, weapons or equipment, then calls reload, which flushes GamePrefs, drops the Inventory
 * instance and builds a new one, so the assertions read state rebuilt from the saved prefs.
 * GamePrefs is a single shared instance, so later tests start from whatever earlier ones left in
 * it.
 */
package app.game4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.ralronix.poconghunter3.GameController;
import com.ralronix.poconghunter3.GamePrefs;

import org.junit.BeforeClass;
import org.junit.Test;

import app.ids.Weapon;
import game.effect.ChatEffect;
import game.item.Pickup;
import testsupport.Headless;

public class InventoryTest {
    @BeforeClass
    public static void loadAtlas() {
        // Every flush is reported to the device, which GameController sets; here nothing answers.
        GameController.iab = (code, data) -> { };
        // Loads the level atlas into Atlases.levelAtlas on the render thread once, before any test
        // runs.
        Headless.run(() -> Atlases.levelAtlas = new TextureAtlas(Gdx.files.internal("atlas/level.atlas")));
    }

    /**
     * The flush comes before reset so the pending changes are written before the next Inventory
     * reads them.
     */
    private static Inventory reload() {
        GamePrefs.getInstance().flush();
        Inventory.reset();
        return Inventory.getInstance();
    }

    @Test
    public void coinPurchaseAndSaleMoveCoinsAndItems() {
        Headless.run(() -> {
            // Gold starts at 500, so spending 120 and reloading leaves 380.
            GamePrefs.getInstance().setTttnccooo(500);
            Inventory bag = reload();
            bag.addGold(-120);
            assertTrue(bag.addItem(Pickup.create(1, null)));
            bag = reload();
            assertEquals(380, bag.getGold());
            assertEquals(1, bag.countItems(1));

            // takeItem returns the removed pickup, and its sell price is added back; the expected
            // gold 380 plus that price is read straight from GamePrefs.
            bag.addGold(bag.takeItem(1).getSellPrice());
            bag = reload();
            assertEquals(380 + Pickup.create(1, null).getSellPrice(), GamePrefs.getInstance().getTttnccooValue());
            assertFalse(bag.hasItem(1));
        });
    }

    @Test
    public void equippingAndRemovingAWeaponKeepsTheCounts() {
        Headless.run(() -> {
            Inventory bag = reload();
            // Weapon 3 may be added twice and counts as 2; weapon 10, added once with the true
            // flag, is refused the second time.
            assertTrue(bag.addWeapon(Weapon.forId(3)));
            assertTrue(bag.addWeapon(Weapon.forId(3)));
            assertTrue(bag.addWeapon(Weapon.forId(10), true));
            assertFalse(bag.addWeapon(Weapon.forId(10)));
            bag.setSelectedWeapon(0);
            bag = reload();
            // Index 0 selected before reload is expected to be weapon 10 afterwards.
            assertEquals(10, bag.getSelectedWeapon().getId());
            assertEquals(2, bag.countWeapons(3));

            // Removing the selected weapon leaves none selected; removeWeaponById takes out one of
            // the two copies, so the count drops from 2 to 1.
            bag.removeWeapon(bag.getSelectedWeapon());
            bag.removeWeaponById(3);
            assertNull(bag.getSelectedWeapon());
            bag = reload();
            assertFalse(bag.hasWeapon(10));
            assertEquals(1, bag.countWeapons(3));
        });
    }

    @Test
    public void theLastWeaponAndEquipmentTakenOutStayOut() {
        Headless.run(() -> {
            Inventory bag = reload();
            assertTrue(bag.addWeapon(Weapon.forId(4)));
            bag.addEquipment(ChatEffect.create(8, 1.0F));
            bag = reload();
            // Removing the first element until none remain takes the last weapon and equipment out
            // too; the reload then shows they stay at zero.
            while (bag.getWeapons().size > 0) {
                bag.removeWeapon((Weapon) bag.getWeapons().first());
            }
            while (bag.getEquipments().size > 0) {
                bag.removeEquipment((ChatEffect) bag.getEquipments().first());
            }
            bag = reload();
            assertEquals(0, bag.getWeapons().size);
            assertEquals(0, bag.getEquipments().size);
        });
    }

    @Test
    public void anUnlockedIdAbove127IsKnownAndKeptOnce() {
        Headless.run(() -> {
            Inventory.reset();
            // The id 200, above 127, is written twice; it counts as unlocked and after reload is
            // stored once.
            GamePrefs.getInstance().setUnlockedIds(new int[] {200, 200});
            assertTrue(Inventory.getInstance().isUnlocked(200));
            reload();
            assertEquals(1, GamePrefs.getInstance().getUnlockedIds().length);
        });
    }

    @Test
    public void discardingAnEarlierWeaponKeepsTheSelectedOne() {
        Headless.run(() -> {
            Inventory bag = reload();
            Weapon hoe = Weapon.forId(4);
            Weapon bamboo = Weapon.forId(5);
            assertTrue(bag.addWeapon(hoe));
            assertTrue(bag.addWeapon(bamboo));
            // Bamboo is found by identity; removing hoe, which comes before it, shifts its index,
            // yet bamboo must stay selected.
            bag.setSelectedWeapon(bag.getWeapons().indexOf(bamboo, true));
            bag.removeWeapon(hoe);
            assertSame(bamboo, bag.getSelectedWeapon());
            bag.removeWeapon(bamboo);
        });
    }
}
