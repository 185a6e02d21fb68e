/*
 * Drives the main menu headlessly: tapping its first FlagButton must send action 2 with data whose
 * int value is 1, and the overlay's first ImageButton must then send action 1.
 */
package app.game4;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.junit.Test;

import app.screen.BaseScreen;
import app.widgets.FlagButton;
import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

public class MainMenuScreenTest {

    @Test
    public void tappingTheTitleOpensTheMiniGameAndBackLeavesIt() {
        // These arrays keep the listener's last action and data so the assertions can read what
        // the lambda captured, with -1 and null meaning nothing has arrived yet.
        int[] result = {-1};
        BaseScreen.ScreenData[] data = {null};
        MainMenuScreen screen = MenuFixture.show(MainMenuScreen::new, (action, sent) -> {
            result[0] = action;
            data[0] = sent;
        });

        Headless.tap(Headless.call(() -> Find.ofType(screen, FlagButton.class).get(0)));
        assertEquals(2, result[0]);
        assertEquals(1, data[0].getIntValue());

        // The back button is the only button on the overlay.
        Headless.tap(Headless.call(() -> Find.ofType(screen, com.badlogic.gdx.scenes.scene2d.ui.ImageButton.class).get(0)));
        assertEquals(1, result[0]);
    }
}
