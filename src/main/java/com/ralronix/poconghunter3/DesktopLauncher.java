package com.ralronix.poconghunter3;

import app.game4.GameSettings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;

import java.io.File;

/**
 * Runs the game on libGDX's desktop backend, from the assets folder as working directory. The
 * platform listener plays the device's part: it logs each event and answers it as the stand-ins
 * do on Android (the rewarded ad shows at once and pays, billing answers unpaid).
 */
public class DesktopLauncher {
    private static GameController game;

    public static void main(String[] args) {
        // GAME_SERVER points the game's server addresses at the stand-in (stubs/server).
        if (System.getenv("GAME_SERVER") != null) {
            System.setProperty("game.server", System.getenv("GAME_SERVER"));
        }
        GameSettings.versionName = "1.8.2";
        GameSettings.adsEnabled = true;
        GameSettings.firstLaunch = true;
        GameSettings.pendingMessage = new File(System.getProperty("java.io.tmpdir"), "game-cache").getPath();
        // The rewarded ad stand-in is always loaded; miniaudio has no desktop natives here.
        GameSettings.rewardedAdReady = true;
        GameSettings.paused = false;
        // Analytics: screen views and events are logged.
        NativeBridge.init(new NativeBridge.Callback() {
            @Override
            public void onShow(String screenName) {
                Gdx.app.log("Analytics", "screen " + screenName);
            }

            @Override
            public void onOpen(String link) {
                Gdx.app.log("Analytics", "event " + link);
            }
        });

        game = new GameController((eventCode, o) -> {
            Gdx.app.log("Platform", "event " + eventCode + (o != null ? " " + o : ""));
            if (eventCode == 2) {
                Gdx.app.postRunnable(game::handleBack);
            } else if (eventCode == 14) {
                game.setPurchaseManager(new PurchaseManagerGoogleBilling(null));
            }
        });
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Game");
        config.setWindowedMode(960, 540);
        // A device draws at its display's 60 frames a second; under Xvfb vsync holds nothing, and a
        // frame of a millisecond left a standing hero in the ground contact's gap, falling.
        config.setForegroundFPS(60);
        new Lwjgl3Application(game, config);
    }
}
