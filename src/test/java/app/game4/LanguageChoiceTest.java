package app.game4;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Comparator;

import org.junit.Test;

import app.market.ItemShopScreen;
import app.widgets.FlagButton;
import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

/** The language picked on the language screen is the one the game's texts are then shown in. */
public class LanguageChoiceTest {

    private static void pick(boolean indonesian) {
        LanguageScreen screen = MenuFixture.show(LanguageScreen::new, (action, data) -> { });
        // The Indonesian flag is right of the English one.
        Comparator<Actor> byX = Comparator.comparing(Actor::getX);
        FlagButton flag = Headless.call(() -> indonesian
                ? Find.ofType(screen, FlagButton.class).stream().max(byX).get()
                : Find.ofType(screen, FlagButton.class).stream().min(byX).get());
        Headless.tap(flag);
    }

    /** The shop's wooden shield, found by the name it is shown under. */
    private static boolean shopShows(String name) {
        ItemShopScreen shop = MenuFixture.show(ItemShopScreen::new, null);
        return Headless.call(() -> Find.all(shop).stream().anyMatch(a -> name.equals(a.getName())));
    }

    @Test
    public void theShopSpeaksTheLanguagePicked() {
        pick(false);
        assertTrue(shopShows("Wooden Shield"));
        pick(true);
        assertTrue(shopShows("Perisai Kayu"));
    }
}
