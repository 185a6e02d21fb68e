/*
 * Hosts the libGDX game on Android and carries out the platform work the game asks for. onCreate
 * configures the GL surface, seeds GameSettings, routes NativeBridge screen and event calls to
 * Firebase Analytics, and builds a GameController whose listener maps integer event codes to ads,
 * save-game sign-in and storage, screen flags, permission requests, the image picker and restarts.
 * Remote config runs next, and both its success and failure paths start ad setup: an AdMob
 * interstitial and rewarded ad are created, and if the interstitial fails to load, Chartboost
 * starts and may replace it. Results come back through onActivityResult,
 * onRequestPermissionsResult and the save-game callback, which share platformService, lastAdTime
 * and pendingImageCallback.
 */
package com.ralronix.poconghunter3;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AsynchronousAndroidAudio;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.events.StartError;
import com.chartboost.sdk.privacy.model.CCPA;
import com.chartboost.sdk.privacy.model.COPPA;
import com.chartboost.sdk.privacy.model.GDPR;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import save.FacebookSaveGame;
import app.save.GoogleSaveGame;
import app.save.SaveGame;

import app.decor.PickListener;

import app.firebase.FirebaseCallback;
import app.firebase.FirebaseConfig;

import app.game4.BonusParser;
import app.game4.ChartboostAds;
import app.game4.GameHolder;
import app.game4.GameSettings;

public class AndroidLauncher extends AndroidApplication {
    /**
     * Whichever save-game service, Facebook or Google, was created last. It stays null until one
     * is created and is cleared in onDestroy, so event codes 6 to 10 check it before use.
     */
    private SaveGame platformService;
    private RewardedAdBase rewardedAd;
    private AdManager interstitialAd;
    private GameController game;
    private boolean permissionGranted;
    /**
     * Set by openGallery and handed the saved file name once a picked image is copied, then
     * cleared. It stays set if the copy fails.
     */
    private PickListener pendingImageCallback;
    private FirebaseAnalytics analytics;
    /**
     * Epoch seconds of the last ad shown, written by both the rewarded ad's onShown and
     * showInterstitialAd. It starts at 0, so the first interstitial check sees a very large gap.
     */
    private long lastAdTime;
    private FirebaseConfig remoteConfig;
    private static final String LOG = "AndroidLauncher";
    /**
     * Stops the launch-intent bonus from being processed twice within one activity instance.
     */
    private boolean rewardCollected = false;

    @Override
    public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
        return new AsynchronousAndroidAudio(context, config);
    }

    // Google / Facebook callback
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded before the request code is checked, so the save-game service sees every
        // result, including its own sign-in flows.
        if (platformService != null) {
            platformService.onActivityResult(requestCode, resultCode, data);
        }
        // 33113 is the request code openGallery starts the picker with. The copy is named by a
        // random number from 10000 to 90000.
        if ((requestCode == 33113) && (data != null)) {
            // When an Image is picked
            Uri selectedImage = data.getData();
            // random file name inside the image folder
            String code = String.valueOf(MathUtils.random(10000, 90000));
            saveGalleryImage(selectedImage, code);
        }
        else if (requestCode == 1101 && resultCode == RESULT_OK && data != null) {
            // Only a positive COINS extra is added, and it is flushed right away so the coins
            // persist even if the app is killed.
            int coins = data.getIntExtra("COINS", 0);
            if (coins > 0) {
                GamePrefs.getInstance().addTttnccooValue(coins);
                GamePrefs.getInstance().flush();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RGBA8888 surface with 2x multisampling, immersive mode, no wakelock and no motion
        // sensors.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useGyroscope = false;
        config.numSamples = 2;
        config.useWakelock = false;
        config.b = 8;
        config.g = 8;
        config.r = 8;
        config.a = 8;

        // Init Game Settings
        GameSettings.versionName = "1.8.2";
        GameSettings.adsEnabled = true;
        GameSettings.firstLaunch = true;
        GameSettings.pendingMessage = getCacheDir().getPath();
        GameSettings.purchased = true;
        GameSettings.showFullBanner = true;
        GameSettings.paused = true;

        // FireBase Analytics
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        // Both callbacks log to Firebase: onShow logs a screen_view with the screen name, and
        // onOpen logs an event named by the string it receives, with value 1.
        NativeBridge.init(new NativeBridge.Callback() {
            @Override
            public void onShow(String screenName) {
                Gdx.app.log(LOG, "Track Screen View  => " + screenName);
                Bundle bundle = new Bundle();
                // The name of the current screen
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
                analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            }

            @Override
            public void onOpen(String link) {
                Gdx.app.log(LOG, "Track Event => " + link);
                Bundle bundle = new Bundle();
                bundle.putInt(FirebaseAnalytics.Param.VALUE, 1);
                analytics.logEvent(link, bundle);
            }
        });

        // The game calls onEvent with a code and an optional payload. Work that touches the
        // window, ads or save-game UI is posted with runOnUiThread, and this:: refers to the
        // anonymous listener, whose private helpers are defined below the dispatch.
        game = new GameController(new GameController.PlatformListener() {
            @Override
            public void onEvent(int eventCode, Object o) {
                // Code 1 turns off libGDX logging, gives the miniaudio player the asset manager
                // when both conditions hold, then records the notification permission state in
                // GameSettings.fullVersion.
                if (eventCode == 1) {
                    Gdx.app.setLogLevel(Application.LOG_NONE);
                    if (GameSettings.paused && GamePrefs.getInstance().isMiniaudio()) {
                        if (GameHolder.game instanceof  MiniaudioMusicPlayer) {
                            MiniaudioMusicPlayer miniAudioManager = (MiniaudioMusicPlayer) GameHolder.game;
                            miniAudioManager.setContext(getContext().getAssets());
                        }
                    }
                    checkNotificationPermission();
                }
                else if (eventCode == 16) {
                    permissionGranted = true;
                    checkNotificationReward2();
                }
                else if (eventCode == 2) {
                    if (rewardedAd != null) {
                        runOnUiThread(this::showRewardedAd);
                    }
                }
                else if (eventCode == 3) {
                    runOnUiThread(this::keepScreenOn);
                }
                else if (eventCode == 4) {
                    runOnUiThread(this::allowScreenOff);
                }
                else if (eventCode == 5) {
                    // Codes 5 and 12 replace any existing service with a new one and call signIn
                    // at once on the calling thread, not through runOnUiThread.
                    initFacebookService();
                    platformService.signIn();
                }
                else if (eventCode == 12) {
                    initGoogleService();
                    platformService.signIn();
                }
                else if (eventCode == 6) {
                    if (platformService != null)
                        runOnUiThread(this::signOutSaveGame);
                }
                else if (eventCode == 7) {
                    if (platformService != null)
                        runOnUiThread(this::loadSaveGame);
                }
                else if (eventCode == 8) {
                    if (platformService != null)
                        runOnUiThread(this::saveGame);
                }
                else if (eventCode == 9) {
                    if (platformService != null)
                        runOnUiThread(this::notifySaveAvailable);
                }
                else if (eventCode == 10) {
                    if (platformService != null)
                        runOnUiThread(this::deleteSaveGame);
                }
                else if (eventCode == 11) {
                    runOnUiThread(this::showInterstitialAdScreen);
                }
                else if (eventCode == 14) {
                    // A new billing purchase manager is created and handed to the game each time
                    // code 14 arrives.
                    game.setPurchaseManager(new PurchaseManagerGoogleBilling(AndroidLauncher.this));
                }
                else if (eventCode == 15) {
                    // POST_NOTIFICATIONS is a runtime permission only from API 33, so older
                    // devices skip the request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        runOnUiThread(this::requestNotificationPermission);
                    }
                }
                else if (eventCode == 17) {
                    // Code 17 checks READ_MEDIA_IMAGES from API 33 and READ_EXTERNAL_STORAGE below
                    // it. When the permission is granted, the payload o is cast to PickListener
                    // and the gallery opens. Otherwise only the permission is requested, and
                    // onRequestPermissionsResult does not reopen the gallery, so the game must
                    // send 17 again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(AndroidLauncher.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                            openGallery((PickListener) o);
                        }
                        else {
                            runOnUiThread(this::requestMediaImagesPermission);
                        }
                    }
                    else {
                        if (ContextCompat.checkSelfPermission(AndroidLauncher.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            openGallery((PickListener) o);
                        }
                        else {
                            runOnUiThread(this::requestStoragePermission);
                        }
                    }
                }
                else if (eventCode == 18) {
                    runOnUiThread(this::restartActivity);
                }
            }
            // Relaunches with the current intent, so any extras still on it come with it.
            // checkNotificationReward2 clears them once a bonus is used.
            private void restartActivity() {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
            private void requestMediaImagesPermission() {
                // All three permission requests share code 112323, and onRequestPermissionsResult
                // tells them apart by permission name.
                ActivityCompat.requestPermissions(AndroidLauncher.this,
                        new String[] {Manifest.permission.READ_MEDIA_IMAGES}, 112323);
            }
            private void requestNotificationPermission() {
                ActivityCompat.requestPermissions(AndroidLauncher.this,
                        new String[] {Manifest.permission.POST_NOTIFICATIONS}, 112323);
            }
            private void requestStoragePermission() {
                ActivityCompat.requestPermissions(AndroidLauncher.this,
                        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 112323);
            }
            private void notifySaveAvailable() {
                platformService.notifyDataAvailable();
            }
            private void loadSaveGame() {
                platformService.load();
            }
            private void signOutSaveGame() {
                platformService.signOut();
            }
            private void saveGame() {
                platformService.save();
            }
            private void deleteSaveGame() {
                platformService.delete();
            }
            private void keepScreenOn() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            private void allowScreenOff() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            private void showRewardedAd() {
                rewardedAd.show(AndroidLauncher.this);
            }
            // Call Interstitial Ad
            private void showInterstitialAdScreen() {
                showInterstitialAd();
            }
        });

        // Gdx.app is available only after initialize, and initRemoteConfig and the listener log
        // through it, so this must come before them.
        initialize(game, config);

        initRemoteConfig();
        // Only one login may be active. When both flags are set, Facebook's is cleared and Google
        // wins.
        if (GamePrefs.getInstance().isFbLoggedIn() && GamePrefs.getInstance().isGoogleLoggedIn()) {
            // There are only one login, reset User logs
            GamePrefs.getInstance().setFbLoggedIn(false);
        }
        // Recreates the service for a returning user without calling signIn. Signing in stays with
        // event codes 5 and 12.
        if (GamePrefs.getInstance().isFbLoggedIn()) {
            initFacebookService();
        }
        else if (GamePrefs.getInstance().isGoogleLoggedIn()) {
            initGoogleService();
        }
    }

    /**
     * Applies settings in two stages: first the values cached in GamePrefs by an earlier
     * successful fetch, so they work offline, then the fetched values, which overwrite and
     * re-cache them. The cache keys differ from the remote keys, for example rc_pws holds
     * price_wooded_shield.
     */
    private void initRemoteConfig() {
        Gdx.app.log(LOG, "setupRemoteConfig()");
        // firebase
        Map<String, Object> defaultConfigs = new HashMap<>();
        defaultConfigs.put("enable_cheat", false);
        defaultConfigs.put("enable_ads", true);
        defaultConfigs.put("interstitial_interval", 60);
        defaultConfigs.put("price_wooded_shield", 150);
        defaultConfigs.put("enable_latto_latto", false);
        defaultConfigs.put("enable_minisound", true);
        defaultConfigs.put("enable_pass_card_reward", false);

        // set Default Game Settings

        GameSettings.cheatsUnlocked = GamePrefs.getInstance().getBool("rc_enable_ads", true);
        // Interstitial Interval
        GameSettings.startTimeMillis = GamePrefs.getInstance().getInt("rc_interstitial_interval", 60);
        // Price
        GameSettings.maxEnemies = (int) GamePrefs.getInstance().getInt("rc_pws", 150);
        // Ennables
        GameSettings.bossDefeated = GamePrefs.getInstance().getBool("rc_ell", false);
        GameSettings.levelComplete = GamePrefs.getInstance().getBool("enable_pass_card_reward", false);

        // override by Firebase Config
        remoteConfig = new FirebaseConfig(AndroidLauncher.this, defaultConfigs, false, new FirebaseCallback() {
            @Override
            public void onLoaded() {
                Gdx.app.log(LOG, "config loaded");
                remoteConfig.logAllValues();
                // get new Settings
                GameSettings.cheatsUnlocked = remoteConfig.getBoolean("enable_ads");
                GameSettings.startTimeMillis = remoteConfig.getLong("interstitial_interval");
                GameSettings.maxEnemies = (int) remoteConfig.getLong("price_wooded_shield");
                GameSettings.bossDefeated = remoteConfig.getBoolean("enable_latto_latto");
                GameSettings.levelComplete = remoteConfig.getBoolean("enable_pass_card_reward");

                // save
                GamePrefs.getInstance().putBool("rc_enable_ads", GameSettings.cheatsUnlocked);
                GamePrefs.getInstance().putInt("rc_interstitial_interval", GameSettings.startTimeMillis);
                GamePrefs.getInstance().putInt("rc_pws", GameSettings.maxEnemies);
                GamePrefs.getInstance().putBool("rc_ell", GameSettings.bossDefeated);
                GamePrefs.getInstance().putBool("enable_pass_card_reward", GameSettings.levelComplete);

                // start
                startAdsSetup();
            }
            @Override
            public void onFailed(String error) {
                Gdx.app.log(LOG, "config failed : " + error);
                // start with the stored settings
                startAdsSetup();
            }

        });
    }

    private void startAdsSetup() {
        initMobileAds();
    }

    private void initMobileAds() {
        Gdx.app.log(LOG, "setup ads");
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Gdx.app.log(LOG, "mobileads init completed");
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Gdx.app.log(LOG, String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
                // interstitial id
                loadInterstitial();
                // rewarded ad id
                loadRewardedAd();
            }
        });
    }

    private void loadInterstitial() {
        String unitID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
        interstitialAd = new InterstitialAds(getApplicationContext(), unitID, false);
        interstitialAd.setListener(new AdManager.AdListener() {
            @Override
            public void onAdClosed() {
                Gdx.app.log(LOG, "ads closed");

            }

            @Override
            public void onAdFailed() {
                Gdx.app.log(LOG, "ads failed");

                // Each AdMob interstitial load failure starts Chartboost. A successful start swaps
                // interstitialAd to a Chartboost ad.
                initChartboost();

            }

            @Override
            public void onAdLoaded() {
                Gdx.app.log(LOG, "ads cached");

            }
        });
    }

    private void loadRewardedAd() {
        // preload
        String unitID = "YOUR_ADMOB_REWARDED_UNIT_ID";
        rewardedAd = new AdmobRewardedAd(getApplicationContext(), unitID, false);

        rewardedAd.setListener(new RewardedAdBase.RewardedAdListener() {
            @Override
            public void onLoaded() {
                Gdx.app.log(LOG, "rwd loaded");
                // Lets the game know whether to offer a rewarded ad. Every outcome other than
                // onLoaded sets it back to false.
                GameSettings.rewardedAdReady = true;
            }

            @Override
            public void onLoadFailed() {
                // failed load ads
                Gdx.app.log(LOG, "rwd failed");
                GameSettings.rewardedAdReady = false;
            }

            @Override
            public void onShown() {
                // seconds, as compared in showInterstitialAd
                lastAdTime = (new Date()).getTime() / 1000;
            }

            @Override
            public void onDismissed() {
                // user closed
                Gdx.app.log(LOG, "rwd closed");
                GameSettings.rewardedAdReady = false;
            }

            @Override
            public void onRewardEarned() {
                // user earned reward
                Gdx.app.log(LOG, "rwd REWARDED");
                GameSettings.rewardedAdReady = false;
                // The only action taken on the reward is this call into the game.
                game.handleBack();
            }
        });
    }

    private void initChartboost() {
        Gdx.app.log(LOG, "setup CB");
        // Consent settings are registered before startWithAppId so they apply from the SDK's
        // start.
        Chartboost.addDataUseConsent(this.getApplicationContext(), new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL));
        Chartboost.addDataUseConsent(this.getApplicationContext(), new CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE));
        Chartboost.addDataUseConsent(this.getApplicationContext(), new COPPA(false));

        String appId = "YOUR_CHARTBOOST_APP_ID";
        String signature = "YOUR_CHARTBOOST_APP_SIGNATURE";

        Chartboost.startWithAppId(this.getApplicationContext(), appId, signature, this::onChartboostStarted);
    }

    // check notification
    private void checkNotificationPermission() {
        boolean permressionNotificationGranted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Below API 33 notifications need no runtime permission, so they count as granted.
            // Either way the result goes to GameSettings.fullVersion.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                permressionNotificationGranted = true;

            }
            else {
                shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                permressionNotificationGranted = false;
            }
        }
        else {
            permressionNotificationGranted = true;

        }
        // return result
        GameSettings.fullVersion = permressionNotificationGranted;

        Gdx.app.log(LOG, "permissionNotificationGranted = " + permressionNotificationGranted);
    }

    /**
     * Reads bonus extras from the launch intent through BonusParser. On success the extras are
     * replaced with an empty Bundle and rewardCollected is set, so a restart with the same intent
     * or a repeat of event 16 does not grant the bonus again.
     */
    private void checkNotificationReward2() {
        Gdx.app.log(LOG, "checkNotificationReward()");
        if (rewardCollected) {
            // return if get it
            Gdx.app.log(LOG, "has been collected");
            return;
        }

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            BonusParser parser = new BonusParser(intent);
            if (parser.process()) {
                rewardCollected = true;
                intent.replaceExtras(new Bundle());
            }
        }
    }


    private void initFacebookService() {
        Gdx.app.log(LOG, "setup FB");
        // The callback receives result codes that handleSaveGameCallback interprets.
        platformService = new FacebookSaveGame(this, (ack) -> {
            onFacebookResult(ack);
        });
    }

    private void initGoogleService() {
        Gdx.app.log(LOG, "setup google");
        platformService = new GoogleSaveGame(this, (ack) -> {
            onGoogleResult(ack);
        });
    }

    /**
     * Shows an interstitial only if the user is not a purchaser, the interval has passed and an ad
     * is ready. For example, with an interval of 60 and lastAdTime 1000, a call at 1045 gives dt
     * 45 and returns, while a call at 1061 shows the ad and sets lastAdTime to 1061. A rewarded ad
     * shown meanwhile also resets lastAdTime.
     */
    private void showInterstitialAd() {
        if (GamePrefs.getInstance().isPurchaser())
            return;
        Gdx.app.log(LOG, "show interstitial");
        long timeNow = (new Date()).getTime() / 1000;
        long dt = timeNow - lastAdTime;
        Gdx.app.log(LOG, "dt = " + dt);
        if (dt < GameSettings.startTimeMillis)
            return;
        if (interstitialAd == null) {
            return;
        }
        if (!interstitialAd.isReady()) {
            return;
        }
        interstitialAd.show(this);

        lastAdTime = timeNow;
    }

    @Override
    protected void onDestroy() {
        // Releases each SDK object and drops the reference, so callbacks arriving after
        // destruction find null fields.
        Gdx.app.log(LOG, "onDestroy");
        if (platformService != null) {
            platformService.onPause();
            platformService = null;
        }
        if (analytics != null) {
            analytics = null;
        }
        if (remoteConfig != null) {
            remoteConfig.dispose();
            remoteConfig = null;
        }
        if (interstitialAd != null) {
            interstitialAd.release();
            interstitialAd = null;
        }
        if (rewardedAd != null) {
            rewardedAd.clearListener();
            rewardedAd = null;
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The two arrays are parallel. Only a granted POST_NOTIFICATIONS is acted on: it sets
        // fullVersion and asks the game to reset its menu so the change shows. A cancelled request
        // returns empty arrays, and the loop does nothing.
        if (requestCode == 112323) {
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.POST_NOTIFICATIONS) && grantResult == PackageManager.PERMISSION_GRANTED) {
                    Gdx.app.log(LOG, "permissionNotificationGranted ! = " );
                    GameSettings.fullVersion = true;
                    game.resetMenu();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset Screen size
        game.setWorldSize(960f, 540f);
        if (GameHolder.game != null)
            GameHolder.game.resumeAll();
    }
    /**
     * Stores the callback for onActivityResult and opens the picker with request code 33113.
     */
    private void openGallery(PickListener callback) {
        Gdx.app.log(LOG, "Open Gallery");
        pendingImageCallback = callback;
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 33113);
    }
    // callbacks
    private void onFacebookResult(int result) {
        handleSaveGameCallback(result);
    }

    private void onGoogleResult(int result) {
        handleSaveGameCallback(result);
    }

    /**
     * The ad is swapped only when start reports no error and the SDK says it is running. Otherwise
     * the failed AdMob object stays, and its isReady stays false after a failed load, so
     * showInterstitialAd returns early.
     */
    private void onChartboostStarted(StartError error) {
        if (error == null) {
            Gdx.app.log(LOG, "CB OKE");
            if (Chartboost.isSdkStarted()) {
                interstitialAd = new ChartboostAds("game_over");
            }
            else {
                Gdx.app.log(LOG, "CB sdk not started");
            }
        }
        else {
            Gdx.app.log(LOG, "CB error = " + error.getCode().name());
        }
    }

    /**
     * Code 1 calls game.setMusicEnabled(true) and marks only the active provider as logged in,
     * which decides which service onCreate recreates on the next launch. Code 2 calls
     * game.setMusicEnabled(false) and clears both flags. Code 4 posts the service data to the game
     * thread for the menu. Code 5 restores the save string on the calling thread.
     */
    private void handleSaveGameCallback(int code) {
        Gdx.app.log(LOG, "Save Game callback, code =  " + code);
        if (code == 1) {
            game.setMusicEnabled(true);
            if (platformService instanceof FacebookSaveGame) {
                GamePrefs.getInstance().setFbLoggedIn(true);
                GamePrefs.getInstance().setGoogleLoggedIn(false);
            }
            else if (platformService instanceof GoogleSaveGame) {
                GamePrefs.getInstance().setGoogleLoggedIn(true);
                GamePrefs.getInstance().setFbLoggedIn(false);
            }
        }
        else if (code == 2) {
            game.setMusicEnabled(false);
            GamePrefs.getInstance().setFbLoggedIn(false);
            GamePrefs.getInstance().setGoogleLoggedIn(false);
        }
        else if (code == 4) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (platformService != null) {
                        game.setMenuSettings(platformService.getData2());
                    }
                }
            });
        }
        else if (code == 5) {
            if (platformService != null) {
                game.restoreSaveData(platformService.getData2().saveString);
            }
        }
    }

    /**
     * Resolves a content URI to a file path through the DATA column. It returns null when the
     * query returns no cursor, no row or no such column, and the cursor is closed on every path.
     */
    private String getFilePath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null || !cursor.moveToFirst())
                return null;
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index < 0)
                return null;

            return cursor.getString(column_index);
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
    }
    /**
     * Copies the picked file into local storage as .frame_pic/<code>, overwriting any file of that
     * name, then passes code to the pending callback. A missing path or a read failure is reported
     * through NativeBridge, and the callback is left in place.
     */
    private void saveGalleryImage(Uri selectedImage, String code) {
        String path = getFilePath(this, selectedImage);
        if (path == null) {
            NativeBridge.getInstance().openLink("android_error_read_image");
            return;
        }
        FileHandle f = Gdx.files.absolute(path);
        try {
            final InputStream inputStream = f.read();
            Gdx.files.local(".frame_pic/" + code).write(inputStream, false);
            if (pendingImageCallback != null) {
                pendingImageCallback.onPicked(code);
                pendingImageCallback = null;
            }
        }
        catch (GdxRuntimeException exception) {
            NativeBridge.getInstance().openLink("android_error_read_image");
        }
    }
}
