/*
 * Tests InventoryDialog on a bare stage after MenuFixture.start. The first test appends weapon 4
 * to the Inventory singleton, taps its icon by its bag index and then the use label. It checks the
 * selected weapon index and that the listener got ACTION_EQUIP. The second taps tabs 1 and 2 by
 * getTabIndex and looks for each tab's title.
 */
package game.hud;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import org.junit.Test;

import app.game4.Inventory;
import app.ids.Weapon;
import app.widgets.FlagButton;
import app.widgets.FrameButton;
import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

public class InventoryDialogTest {

    @Test
    public void choosingAWeaponInTheBagAndTappingUseEquipsIt() {
        MenuFixture.start();
        // The weapon is appended, so its index is the list size minus one, which is also its
        // icon's position among the FlagButtons.
        int hoe = Headless.call(() -> {
            Inventory.getInstance().addWeapon(Weapon.forId(4));
            return Inventory.getInstance().getWeapons().size - 1;
        });
        int[] action = {0};
        InventoryDialog bag = Headless.call(() -> {
            InventoryDialog dialog = new InventoryDialog(960, 540, false);
            new Stage(new ExtendViewport(960, 540)).addActor(dialog);
            // Keeps the last action code; it stays 0 if nothing is reported.
            dialog.setListener((a, value) -> action[0] = a);
            return dialog;
        });

        // The bag opens on the weapons tab, one icon per weapon in bag order.
        Headless.tap(Headless.call(() -> Find.ofType(bag, FlagButton.class).get(hoe)));
        Headless.tap(Find.text(bag, "Pakai"));

        assertEquals(hoe, (int) Headless.call(() -> Inventory.getInstance().getSelectedWeaponIndex()));
        assertEquals(InventoryDialog.ACTION_EQUIP, action[0]);
    }

    /** The items tab (item_icon, 1) is titled Items, the equipment tab (equipment_icon, 2) Equipment. */
    @Test
    public void theBagsTabsAreTitledByWhatTheyHold() {
        MenuFixture.start();
        InventoryDialog bag = Headless.call(() -> {
            InventoryDialog dialog = new InventoryDialog(960, 540, false);
            new Stage(new ExtendViewport(960, 540)).addActor(dialog);
            return dialog;
        });
        // titles[tab - 1] pairs tab 1 with Barang and tab 2 with Perlengkapan.
        String[] titles = {"Barang", "Perlengkapan"};
        for (int tab = 1; tab <= 2; tab++) {
            // An effectively final copy for the lambda, since the loop variable changes.
            int index = tab;
            Headless.tap(Headless.call(() -> Find.ofType(bag, FrameButton.class).stream()
                    .filter(b -> b.getTabIndex() == index).findFirst().get()));
            // The text lookup is the check that the tab's title is shown.
            Find.text(bag, titles[tab - 1]);
        }
    }
}
