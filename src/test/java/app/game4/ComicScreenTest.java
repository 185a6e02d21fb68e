/*
 * Shows ComicScreen through MenuFixture, records the action it sends to its listener and drives it
 * with its first FrameButton. The tap at 1.5 s comes before a page has been up three seconds; each
 * of the three pages then gets 3.5 s, a check that nothing was sent, a tap and 2.5 s more.
 */
package app.game4;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.widgets.FrameButton;
import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

public class ComicScreenTest {

    @Test
    public void theComicTurnsItsThreePagesOnNextThenContinues() {
        // -1 marks that no action has arrived yet.
        int[] result = {-1};
        ComicScreen screen = MenuFixture.show(ComicScreen::new, (action, data) -> result[0] = action);
        FrameButton next = Headless.call(() -> Find.ofType(screen, FrameButton.class).get(0));

        Headless.advance(1.5f);
        // The first page is up but can't be left before it has been shown for three seconds.
        Headless.tap(next);
        for (int page = 1; page <= 3; page++) {
            Headless.advance(3.5f);
            assertEquals(-1, result[0]);
            Headless.tap(next);
            Headless.advance(2.5f);
        }

        // Only after the third page's tap does the screen send CONTINUE_ID.
        assertEquals(ComicScreen.CONTINUE_ID, result[0]);
    }
}
