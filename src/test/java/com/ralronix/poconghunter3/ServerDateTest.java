/*
 * Checks the date the daily reward goes by: a local GameServer on a free port is handed to the
 * game through the "game.server" system property. GameController is then run headless until it
 * shows LanguageScreen with GameSettings.buildLabel starting with today's date. A
 * DailyRewardDialog is built on its own stage, and tapping its claim button must report the value
 * 1. The finally block stops the server and clears the property, so later tests in the same JVM do
 * not inherit this address.
 */
package com.ralronix.poconghunter3;

import static org.junit.Assert.assertEquals;

import app.game4.GameSettings;
import app.game4.LanguageScreen;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import game.hud.DailyRewardDialog;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import server.GameServer;
import testsupport.Find;
import testsupport.Headless;

/** GameController asks the game's server (its stand-in here) for the date the daily reward goes by. */
public class ServerDateTest {
    @Test
    public void theServerDateArrivesAndTheDailyRewardCanBeClaimedOnIt() throws Exception {
        // Port 0 lets the system choose a free port; url() reports the one actually bound.
        GameServer server = new GameServer(0, Paths.get(".")).start();
        // Set before GameController is created and hosted below.
        System.setProperty("game.server", server.url());
        try {
            Headless.host(new ApplicationAdapter() { });
            // Screen and event notifications from NativeBridge are ignored here.
            NativeBridge.init(new NativeBridge.Callback() {
                public void onShow(String screen) {
                }

                public void onOpen(String event) {
                }
            });
            GameController game = new GameController((code, o) -> { });
            Headless.host(game);
            String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
            // At most 2000 single frames; the loop ends early once both conditions hold, otherwise
            // the assertion below shows the label's actual first word.
            for (int i = 0; i < 2000 && !(game.getScreen() instanceof LanguageScreen && GameSettings.buildLabel.startsWith(today)); i++) {
                Headless.frames(1);
            }
            // Only the first space-separated word is compared, so any text after the date in the
            // label is ignored.
            assertEquals(today, GameSettings.buildLabel.split(" ")[0]);

            // A one-element array so the listener lambda can write the result.
            int[] reward = {0};
            DailyRewardDialog dialog = Headless.call(() -> {
                DailyRewardDialog shown = new DailyRewardDialog("Daily Rewards");
                new Stage(new ExtendViewport(960, 540)).addActor(shown);
                // Only CLAIM_ID actions store their value; any other action leaves reward[0] as it
                // was.
                shown.setListener((action, value) -> reward[0] = action == DailyRewardDialog.CLAIM_ID ? value : reward[0]);
                return shown;
            });
            // The button's text depends on the language: index 1 shows "Ambil", every other index
            // shows "Get".
            Headless.tap(Headless.call(() -> Find.text(dialog, GameSettings.languageTable.getLanguageIndex() == 1 ? "Ambil" : "Get")));
            assertEquals(1, reward[0]);
        } finally {
            server.stop();
            System.clearProperty("game.server");
        }
    }
}
