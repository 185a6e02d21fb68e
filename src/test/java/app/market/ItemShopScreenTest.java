/*
 * Sets the balance through setTttppbllko to 200 and removes equipment 7, then taps the actor named
 * "Perisai Kayu" and "Beli". The expected price of 150 leaves 50. Equipment 7 becomes owned, and
 * the shield actor no longer takes touches, so it cannot be bought twice.
 */
package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.ralronix.poconghunter3.GamePrefs;

import org.junit.Test;

import app.game4.Inventory;
import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

public class ItemShopScreenTest {

    @Test
    public void theWoodenShieldCostsThePriceInShop2TxtAndCanBeBoughtOnce() {
        MenuFixture.start();
        GamePrefs prefs = GamePrefs.getInstance();
        Headless.run(() -> {
            prefs.setTttppbllko(200);
            // Removing id 7 first keeps the outcome independent of whether an earlier run already
            // bought the shield.
            Inventory.getInstance().removeEquipmentById(7);
        });
        ItemShopScreen screen = MenuFixture.show(ItemShopScreen::new, null);
        Actor shield = Headless.call(() -> Find.all(screen).stream()
                .filter(a -> "Perisai Kayu".equals(a.getName())).findFirst().get());

        Headless.tap(shield);
        Headless.tap(Find.text(screen, "Beli"));

        // shop2.txt sets shield_wood=150.
        assertEquals(50, (int) Headless.call(prefs::getTttppbValue));
        assertTrue(Headless.call(() -> Inventory.getInstance().hasEquipment(7)));
        assertEquals(Touchable.disabled, shield.getTouchable());
    }
}
