package com.ralronix.poconghunter3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import p8.MenuSettings;
import testsupport.Headless;

public class GamePrefsTest {
    @Test
    public void cloudSaveRestoresCoinsAndProgress() {
        // Every flush is reported to the device, which GameController sets; here nothing answers.
        GameController.iab = (code, data) -> { };
        Headless.run(() -> {
            GamePrefs prefs = GamePrefs.getInstance();
            prefs.setTttnccooo(700);
            prefs.setPpggrrsst(3);
            prefs.setPggllvvliidi(5);
            MenuSettings cloud = new MenuSettings(prefs.exportEncoded());

            prefs.setTttnccooo(0);
            prefs.setPpggrrsst(1);
            prefs.setFbData(cloud.saveString);
            assertEquals(700, prefs.getTttnccooValue());
            assertEquals("3-5", prefs.getCombinedPggValue());
        });
    }
}
