/*
 * Exercises CoinShopScreen headlessly through three flows. The first buys food by its CountButton
 * and the "Beli" text. The second sells food through the SellDialog that "Jual" opens. The third
 * pages to the coin pack's PriceTag and confirms it against a PurchaseManagerGoogleBilling. Each
 * test starts MenuFixture and sets the balance through setTttnccooo. It reads the count of item 1
 * before and after, so the result does not depend on what earlier tests left in the bag.
 */
package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplicationLogger;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.ralronix.poconghunter3.GameController;
import com.ralronix.poconghunter3.GamePrefs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

import app.game4.GameSettings;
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
        // Starting from 100, one food purchase at 30 must leave 70 and add exactly one item 1 to
        // the count taken before.
        Headless.run(() -> prefs.setTttnccooo(100));
        CoinShopScreen screen = MenuFixture.show(() -> new CoinShopScreen(null), null);
        int before = Headless.call(() -> Inventory.getInstance().countItems(1));

        // Food (item 1) costs 30 in shop1.txt.
        buyFood(screen);
        assertEquals(70, (int) Headless.call(prefs::getTttnccooValue));
        assertEquals(before + 1, (int) Headless.call(() -> Inventory.getInstance().countItems(1)));

        // With 10 left, below the price of 30, the same steps must change neither the balance nor
        // the count. The count stays at before + 1 from the first purchase.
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
            // A zero balance means the sell payout alone produces the expected 20. The added food
            // guarantees the bag has a slot to sell.
            prefs.setTttnccooo(0);
            Inventory.getInstance().addItem(Pickup.create(1, null));
        });
        int before = Headless.call(() -> Inventory.getInstance().countItems(1));
        CoinShopScreen screen = MenuFixture.show(() -> new CoinShopScreen(null), null);

        // The sell tab is found by its shown text and opens the SellDialog that is searched for
        // next.
        Headless.tap(Find.text(screen, "Jual"));
        SellDialog sell = Headless.call(() -> Find.ofType(screen, SellDialog.class).get(0));
        // The bag holds only food here; each slot's tap area is its frame.
        Headless.tap(Headless.call(() -> Find.ofType(sell, FrameButton.class).get(0)));

        // shop1_sell.txt sets food=20.
        assertEquals(20, (int) Headless.call(prefs::getTttnccooValue));
        assertEquals(before - 1, (int) Headless.call(() -> Inventory.getInstance().countItems(1)));
    }

    /**
     * The game's store offers, set up as the game sets them up, give the coin pack a shelf slot;
     * buying it ends unpaid: the game's observer tells of the cancel and no coins come.
     */
    @Test
    public void theCoinPackIsOnTheShelfAndBuyingItEndsUnpaid() {
        MenuFixture.start();
        GamePrefs prefs = GamePrefs.getInstance();
        List<String> log = new ArrayList<>();
        // The same manager is handed to a new GameController and to the screen, so the shelf and
        // the purchase flow share one store.
        PurchaseManagerGoogleBilling store = new PurchaseManagerGoogleBilling(null);
        Headless.run(() -> {
            // Wraps the headless logger to keep every message. The assertion can then look for the
            // cancel line and print the whole log if it is missing.
            Gdx.app.setApplicationLogger(new HeadlessApplicationLogger() {
                @Override
                public void log(String tag, String message) {
                    super.log(tag, message);
                    log.add(message);
                }
            });
            new GameController((code, data) -> { }).setPurchaseManager(store);
        });
        // The Tttppb value is read before the purchase because it must be unchanged at the end.
        int gems = Headless.call(prefs::getTttppbValue);
        CoinShopScreen screen = MenuFixture.show(() -> new CoinShopScreen(store), null);
        // The page arrows stand on the desk, the forward one right.
        ImageButton next = Headless.call(() -> Find.ofType(screen, ImageButton.class).stream()
                .filter(b -> b.getY() < 270).max(Comparator.comparing(b -> b.getX())).get());
        // Taps forward at most three times and stops as soon as a PriceTag shows. If the pack is
        // not within the first four pages, get(0) below fails.
        for (int i = 0; i < 3 && Headless.call(() -> Find.ofType(screen, PriceTag.class).isEmpty()); i++) {
            Headless.tap(next);
        }
        PriceTag pack = Headless.call(() -> Find.ofType(screen, PriceTag.class).get(0));
        assertEquals("coin_pack1", pack.tag);

        Headless.tap(pack);
        // The confirm button is found by entry 40 of the loaded language table, so the lookup
        // follows whatever language is active.
        Headless.tap(Find.text(screen.popup, GameSettings.languageTable.getText(40)));
        assertTrue(log.toString(), log.contains("IAB handlePurchase Cancelled"));
        assertEquals(gems, (int) Headless.call(prefs::getTttppbValue));
        // Puts back a plain headless logger so later tests stop appending to this log.
        Headless.run(() -> Gdx.app.setApplicationLogger(new HeadlessApplicationLogger()));
    }

    /**
     * Selects food by the item id of its CountButton rather than by position, then taps "Beli".
     * Both the affordable and the unaffordable purchase use this helper.
     */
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
