/*
 * Checks the coin changer dialog on its own stage. With a balance of 60 (setTttppbllko) and no
 * coins (setTttnccooo), a tap on "50" takes 50 from the balance and adds three coins for each one.
 * Once only 10 is left, a second tap changes neither value.
 */
package game.map;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.ralronix.poconghunter3.GamePrefs;

import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

public class CoinChangerDialogTest {

    @Test
    public void changingFiftyOfTheBalanceGivesThreeCoinsEachAndLocksWhatIsNoLongerCovered() {
        MenuFixture.start();
        GamePrefs prefs = GamePrefs.getInstance();
        // The prefs are set inside the same Headless.call, before the dialog is built and put on a
        // 960 by 540 stage.
        CoinChangerDialog dialog = Headless.call(() -> {
            prefs.setTttppbllko(60);
            prefs.setTttnccooo(0);
            CoinChangerDialog created = new CoinChangerDialog();
            new Stage(new ExtendViewport(960, 540)).addActor(created);
            return created;
        });

        Headless.tap(Find.text(dialog, "50"));
        // 60 less 50 leaves 10, and 50 times three gives 150 coins from a start of 0.
        assertEquals(150, prefs.getTttnccooValue());
        assertEquals(10, prefs.getTttppbValue());

        // 10 left: the 50 button no longer takes taps.
        Headless.tap(Find.text(dialog, "50"));
        assertEquals(150, prefs.getTttnccooValue());
        assertEquals(10, prefs.getTttppbValue());
    }
}
