package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.ralronix.poconghunter3.GameController;
import com.ralronix.poconghunter3.GamePrefs;
import com.ralronix.poconghunter3.NativeBridge;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import app.game4.Inventory;
import app.widgets.FrameButton;
import cosmetics.ScoutHat;
import cosmetics.Skin;
import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

public class ShopScreenTest {

    /** The launcher's parts: saves and shop events go to the device, where nothing answers here. */
    @BeforeClass
    public static void platform() {
        GameController.iab = (code, data) -> { };
        NativeBridge.init(new NativeBridge.Callback() {
            @Override
            public void onShow(String message) {
            }

            @Override
            public void onOpen(String url) {
            }
        });
    }

    @Test
    public void aCostumeTakesBothItsCoinAndGemPricesAndIsNotSoldWhileGemsFallShort() {
        MenuFixture.start();
        GamePrefs prefs = GamePrefs.getInstance();
        Headless.run(() -> {
            prefs.setPpggrrsst(1);
            prefs.setTttnccooo(600);
            prefs.setTttppbllko(30);
            Inventory.reset();
        });
        ShopScreen screen = MenuFixture.show(() -> new ShopScreen(null), null);

        // The page opens on the hat, then the scout, beach and bear costumes. shop3.txt sets
        // scout=500&40: 30 gems are too few, so Buy takes no tap.
        Headless.tap(card(screen, 1));
        Headless.tap(Find.text(screen, "Beli"));
        assertEquals(600, (int) Headless.call(prefs::getTttnccooValue));

        Headless.run(() -> {
            prefs.setTttppbllko(50);
            Inventory.reset();
        });
        // Off and on again: the card's detail is built anew with the new gems.
        Headless.tap(card(screen, 1));
        Headless.tap(card(screen, 1));
        Headless.tap(Find.text(screen, "Beli"));

        assertEquals(100, (int) Headless.call(prefs::getTttnccooValue));
        assertEquals(10, (int) Headless.call(prefs::getTttppbValue));
        // The scout costume comes with its hat.
        assertEquals(1, (int) Headless.call(() -> ((Skin) Inventory.getInstance().getCharms().first()).getId()));
        assertTrue(Headless.call(() -> Inventory.getInstance().getRelics().first() instanceof ScoutHat));
    }

    @Test
    public void theStoresBatCostumeCanBeTriedOn() {
        MenuFixture.start();
        GamePrefs prefs = GamePrefs.getInstance();
        // The bat costume is sold by the store from stage 5-3 on.
        Headless.run(() -> {
            prefs.setPpggrrsst(5);
            prefs.setPggllvvliidi(3);
        });
        int[] result = {0};
        ShopScreen screen = MenuFixture.show(() -> new ShopScreen(new StoreWithBatCostume()), (action, data) -> result[0] = action);

        // It comes last: turn to the last page, where it stands alone. The page arrows are in the
        // lower half (the bag button is at the top right).
        ImageButton next = Headless.call(() -> Find.ofType(screen, ImageButton.class).stream()
                .filter(b -> b.getY() < 270).max(Comparator.comparing(Actor::getX)).get());
        Headless.tap(next);
        Headless.tap(next);
        Headless.tap(card(screen, 0));
        Headless.tap(Find.text(screen, "Coba!"));

        assertEquals(100, result[0]);
    }

    /** The page's item cards left to right; each card's tap area is its frame. */
    private static Actor card(ShopScreen screen, int index) {
        return Headless.call(() -> {
            List<FrameButton> cards = Find.ofType(screen, FrameButton.class).stream()
                    .filter(b -> b.getWidth() == 156).sorted(Comparator.comparing(b -> b.getParent().getX()))
                    .collect(Collectors.toList());
            return cards.get(index);
        });
    }

    /** A store that has the bat costume's details, as the real store does. */
    private static class StoreWithBatCostume implements PurchaseManager {
        @Override
        public String storeName() {
            return "test";
        }

        @Override
        public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        }

        @Override
        public boolean installed() {
            return true;
        }

        @Override
        public void dispose() {
        }

        @Override
        public void purchase(String identifier) {
        }

        @Override
        public void purchaseRestore() {
        }

        @Override
        public Information getInformation(String identifier) {
            return Information.newBuilder().localName("Bat").localPricing("IDR 15.000").build();
        }
    }
}
