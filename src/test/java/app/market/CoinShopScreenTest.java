package app.market;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.ralronix.poconghunter3.GameController;
import com.ralronix.poconghunter3.GamePrefs;

import org.junit.Test;

import app.game4.Inventory;
import app.widgets.FrameButton;
import game.item.Pickup;
import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

public class CoinShopScreenTest {

    @Test
    public void buyingFoodTakesItsPriceAndBagsItWhileTooFewCoinsBuyNothing() {
        MenuFixture.start();
        // A purchase saves, and every save is reported to the device: here nothing answers.
        GameController.iab = (code, data) -> { };
        GamePrefs prefs = GamePrefs.getInstance();
        Headless.run(() -> prefs.setTttnccooo(100));
        CoinShopScreen screen = MenuFixture.show(() -> new CoinShopScreen(null), null);
        int before = Headless.call(() -> Inventory.getInstance().countItems(1));

        // Food (item 1) costs 30 in shop1.txt.
        buyFood(screen);
        assertEquals(70, (int) Headless.call(prefs::getTttnccooValue));
        assertEquals(before + 1, (int) Headless.call(() -> Inventory.getInstance().countItems(1)));

        Headless.run(() -> prefs.setTttnccooo(10));
        buyFood(screen);
        assertEquals(10, (int) Headless.call(prefs::getTttnccooValue));
        assertEquals(before + 1, (int) Headless.call(() -> Inventory.getInstance().countItems(1)));
    }

    @Test
    public void sellingFoodPaysItsSellPriceAndTakesItOutOfTheBag() {
        MenuFixture.start();
        GameController.iab = (code, data) -> { };
        GamePrefs prefs = GamePrefs.getInstance();
        Headless.run(() -> {
            prefs.setTttnccooo(0);
            Inventory.getInstance().addItem(Pickup.create(1, null));
        });
        int before = Headless.call(() -> Inventory.getInstance().countItems(1));
        CoinShopScreen screen = MenuFixture.show(() -> new CoinShopScreen(null), null);

        Headless.tap(Find.text(screen, "Jual"));
        SellDialog sell = Headless.call(() -> Find.ofType(screen, SellDialog.class).get(0));
        // The bag holds only food here; each slot's tap area is its frame.
        Headless.tap(Headless.call(() -> Find.ofType(sell, FrameButton.class).get(0)));

        // shop1_sell.txt sets food=20.
        assertEquals(20, (int) Headless.call(prefs::getTttnccooValue));
        assertEquals(before - 1, (int) Headless.call(() -> Inventory.getInstance().countItems(1)));
    }

    private static void buyFood(CoinShopScreen screen) {
        CountButton food = Headless.call(() -> Find.ofType(screen, CountButton.class).stream()
                .filter(b -> b.getItem().getId() == 1).findFirst().get());
        Headless.tap(food);
        Headless.tap(Find.text(screen, "Beli"));
        // A popup whose Buy is disabled stays open: close it as a player would.
        if (screen.popup != null) {
            Headless.tap(Find.ofType(screen.popup, ImageButton.class).get(0));
        }
    }
}
