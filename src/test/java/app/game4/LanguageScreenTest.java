/*
 * Shows the language screen through MenuFixture, taps the flag placed furthest right, and expects
 * GamePrefs to hold language 1 and the screen's listener to have received
 * LanguageScreen.NEXT_SCREEN as its action.
 */
package app.game4;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralronix.poconghunter3.GamePrefs;

import java.util.Comparator;

import org.junit.Test;

import app.widgets.FlagButton;
import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

public class LanguageScreenTest {

    @Test
    public void tappingTheIndonesianFlagStoresTheLanguageAndMovesOn() {
        // A one-element array lets the listener lambda store the action it receives, and -1 marks
        // that no action came.
        int[] result = {-1};
        LanguageScreen screen = MenuFixture.show(LanguageScreen::new, (action, data) -> result[0] = action);
        // The Indonesian flag is the one right of the centre.
        FlagButton indonesian = Headless.call(() -> Find.ofType(screen, FlagButton.class).stream()
                .max(Comparator.comparing(Actor::getX)).get());

        Headless.tap(indonesian);

        assertEquals(1, GamePrefs.getInstance().getLang());
        assertEquals(LanguageScreen.NEXT_SCREEN, result[0]);
    }
}
