/*
 * Starts test_level through LevelFixture and drives the InventoryDialog that the action menu puts
 * in the level's overlay, tapping tabs, slot icons and labels. One test equips a weapon and three
 * cosmetics and checks them on the hero. It then taps the bag's first image button, drops the
 * GamePrefs singleton by reflection and checks that a new Hero reads them back. The other test
 * eats food and checks that one stamina point is gained and the item is gone.
 */
package game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import com.ralronix.poconghunter3.GamePrefs;

import app.game4.Inventory;
import app.ids.Weapon;
import app.widgets.FlagButton;
import app.widgets.FrameButton;
import cosmetics.Glasses;
import cosmetics.Hat;
import cosmetics.Skin;
import game.enemy.Hero;
import game.hud.InventoryDialog;
import game.item.Pickup;
import testsupport.Find;
import testsupport.Headless;

/** What is chosen in the bag in a level: it is on the hero at once and kept for the next start. */
public class BagChoicesTest {

    @After
    public void stop() {
        LevelFixture.close();
    }

    private static InventoryDialog openBag(LevelFixture f) {
        // openActionMenu(true) puts the bag into the overlay; the first InventoryDialog found
        // there is the one just opened.
        Headless.run(() -> f.level.openActionMenu(true));
        return f.overlay(InventoryDialog.class).get(0);
    }

    private static void openTab(InventoryDialog bag, int index) {
        List<FrameButton> tabs = Headless.call(() -> Find.ofType(bag, FrameButton.class).stream()
                .filter(t -> t.getTabIndex() == index).collect(Collectors.toList()));
        // Taps the first tab with that index; if there is none, get(0) throws and the test fails.
        Headless.tap(tabs.get(0));
    }

    /** The bag's slot icons, in slot order. */
    private static FlagButton slot(InventoryDialog bag, int index) {
        return Headless.call(() -> Find.ofType(bag, FlagButton.class).get(index));
    }

    @Test
    public void theChosenWeaponHatSkinAndGlassesAreWornAtOnceAndAfterARestart() throws Exception {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        Weapon hoe = Weapon.forId(4);
        // The hoe is appended last among the weapons, so size minus one is its slot index; the
        // hat, glasses and skin are added for the cosmetics page.
        int hoeIndex = Headless.call(() -> {
            Inventory.getInstance().addWeapon(hoe);
            Inventory.getInstance().addRelic(Hat.forId(Hat.capingHatId));
            Inventory.getInstance().addTrinket(Glasses.forId(1));
            Inventory.getInstance().addCharm(Skin.forId(2));
            return Inventory.getInstance().getWeapons().size - 1;
        });
        InventoryDialog bag = openBag(f);

        Headless.tap(slot(bag, hoeIndex));
        Headless.tap(Find.text(bag, "Pakai"));
        assertSame(hoe, hero.getEquippedWeapon());

        // The cosmetics page lists the hats, then the glasses, then the skins.
        openTab(bag, 4);
        // A tap on a cosmetic slot puts it on the hero at once, with no use button in between.
        Headless.tap(slot(bag, 0));
        Headless.tap(slot(bag, 1));
        Headless.tap(slot(bag, 2));
        assertEquals(Hat.capingHatId, hero.getHat().getId());
        assertEquals(1, hero.getGlasses().getId());
        // Skin 2 shows as hero type 2.
        assertEquals(2, hero.getHeroType());

        // The bag's first ImageButton is tapped before the restart, so the choices reach the
        // stored data.
        Headless.tap(Find.ofType(bag, com.badlogic.gdx.scenes.scene2d.ui.ImageButton.class).get(0));
        // A restart reads the saved data afresh.
        Field instance = GamePrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Made on the render thread; the new hero takes its hat, glasses and type from the prefs.
        Hero next = Headless.call(Hero::new);
        assertEquals(Hat.capingHatId, next.getHat().getId());
        assertEquals(1, next.getGlasses().getId());
        assertEquals(2, next.getHeroType());
    }

    @Test
    public void eatingFoodFromTheBagRestoresAHeartAndUsesItUp() {
        LevelFixture f = new LevelFixture("test_level");
        Hero hero = f.level.player;
        Pickup food = Headless.call(() -> {
            Pickup item = Pickup.create(1, null);
            Inventory.getInstance().addItem(item);
            // Stamina 2 leaves room to see the gain.
            hero.setStamina(2f);
            return item;
        });
        InventoryDialog bag = openBag(f);
        openTab(bag, 1);
        // The food's slot is its position in the items list, found by identity (the true
        // argument).
        Headless.tap(slot(bag, Inventory.getInstance().getItems().indexOf(food, true)));
        Headless.tap(Find.text(bag, "Makan"));

        // 2 plus one heart gives 3.
        assertEquals(3f, hero.getStamina(), 0.01f);
        // Checked by identity, so only this exact item must be gone.
        assertFalse(Inventory.getInstance().getItems().contains(food, true));
    }
}
