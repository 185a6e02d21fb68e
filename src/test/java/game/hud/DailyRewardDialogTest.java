/*
 * Walks the daily reward dialog through several server dates. Each date is written into
 * GameSettings.buildLabel before the dialog is built. The test then taps the claim label and reads
 * the value the listener receives with CLAIM_ID. Between claims the test writes the claim count
 * and the last claimed day into GamePrefs itself, as the map would.
 */
package game.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.ralronix.poconghunter3.GamePrefs;

import org.junit.Test;

import app.game4.GameSettings;
import testsupport.Find;
import testsupport.Headless;
import testsupport.MenuFixture;

public class DailyRewardDialogTest {

    @Test
    public void dayOneIsOfferedFirstAndDayTwoOnlyOnTheNextDay() {
        MenuFixture.start();
        GamePrefs prefs = GamePrefs.getInstance();
        Headless.run(() -> {
            prefs.setDalyCount(0);
            prefs.setDlrwdValue("");
        });
        // A first visit offers day one: 25 gold (reward 1).
        assertEquals(1, claim("2026/12/16 08:00"));
        // The map records the claim.
        Headless.run(() -> {
            prefs.incrementDalyCount();
            prefs.setDlrwdValue("2026/12/16");
        });

        // Later the same day there is nothing to take.
        DailyRewardDialog sameDay = open("2026/12/16 20:00");
        assertTrue(Headless.call(() -> Find.ofType(sameDay, Label.class).stream()
                .noneMatch(l -> l.getText().toString().equals("Ambil"))));

        // The next day offers day two: 50 gold (reward 2); after a missed day it is day one again.
        assertEquals(2, claim("2026/12/17 08:00"));
        // Only the first claim was recorded in prefs, so this date is more than one day after it,
        // and the streak starts over at reward 1.
        assertEquals(1, claim("2026/12/19 08:00"));
    }

    private static DailyRewardDialog open(String serverDate) {
        return Headless.call(() -> {
            // Written before the dialog is constructed, so each dialog sees the date it is given.
            GameSettings.buildLabel = serverDate;
            DailyRewardDialog dialog = new DailyRewardDialog("Daily Rewards");
            // A fresh Stage per dialog, so taps reach only that dialog.
            new Stage(new ExtendViewport(960, 540)).addActor(dialog);
            return dialog;
        });
    }

    private static int claim(String serverDate) {
        // A one-element array lets the listener lambda hand back the reward; it stays 0 if no
        // claim event arrives.
        int[] reward = {0};
        DailyRewardDialog dialog = open(serverDate);
        dialog.setListener((action, value) -> {
            if (action == DailyRewardDialog.CLAIM_ID) {
                reward[0] = value;
            }
        });
        Headless.tap(Find.text(dialog, "Ambil"));
        return reward[0];
    }
}
