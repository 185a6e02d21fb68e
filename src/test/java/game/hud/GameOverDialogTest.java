/*
 * Builds a GameOverDialog on its own stage with a played time of 125.7 s and checks the time
 * label. It then taps the retry label and, on a second fresh dialog, the quit label. The action
 * each tap reports is read from a one-element array that the listener writes.
 */
package game.hud;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import org.junit.Test;

import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

public class GameOverDialogTest {

    @Test
    public void afterALostLevelTheDialogShowsTheTimeAndRetryRestartsWhileQuitGoesToTheMenu() {
        MenuFixture.start();
        int[] result = {0};
        GameOverDialog dialog = open(result);
        // 125.7 s is shown in whole minutes and seconds.
        Headless.call(() -> Find.text(dialog, "- Waktu : 2 menit 5 detik"));

        Headless.tap(Find.text(dialog, "Ulangi"));
        assertEquals(GameOverDialog.RESULT_RESTART, result[0]);

        // A new dialog is opened for the quit tap, and result[0] is overwritten with its action.
        Headless.tap(Find.text(open(result), "Keluar"));
        assertEquals(GameOverDialog.RESULT_MENU, result[0]);
    }

    private static GameOverDialog open(int[] result) {
        return Headless.call(() -> {
            GameOverDialog dialog = new GameOverDialog(5, 960, 540, null, 125.7f, "hutan");
            new Stage(new ExtendViewport(960, 540)).addActor(dialog);
            dialog.setListener((action, value) -> result[0] = action);
            return dialog;
        });
    }
}
