/*
 * Starts AndroidLauncher on Robolectric and drives the game's platform events through
 * GameController.iab.onEvent with numeric codes, then checks their effects. These cover remote
 * config defaults, billing, cloud save, image picking with its permission, interstitial limits, a
 * notification bonus and the rewarded-ad callback. start() gives each test a fresh activity and a
 * fresh GamePrefs singleton. Work posted to the render thread runs only through runPosted(), and
 * main-looper work only when the looper is idled, so tests step these by hand where results depend
 * on them.
 */
package com.ralronix.poconghunter3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import app.game4.GameSettings;
import app.save.SaveGame;

/** The program's start on Robolectric: AndroidLauncher and the platform events the game raises. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {
    private AndroidLauncher launcher;

    @Before
    public void start() throws Exception {
        // Set before the activity is built, so the libGDX backend skips loading native libraries.
        GdxNativesLoader.disableNativesLoading = true;
        // Clears the cached GamePrefs singleton that an earlier test left behind.
        setField(GamePrefs.class, null, "instance", null);
        // setup() takes the activity through create, start and resume before the test body runs.
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // the remote config arrives on the main looper, then the ads load
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the game posted to its render thread, as a frame would. */
    private void runPosted() {
        // The list is copied and cleared before running. A runnable that posts more work then adds
        // it for the next call, not to the array being iterated.
        Array<Runnable> posted = new Array<>(launcher.getRunnables());
        launcher.getRunnables().clear();
        for (Runnable r : posted)
            r.run();
    }

    private static Object getField(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void setField(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * Counts the log lines under the ads tag whose message is exactly "The ad was shown.";
     * ShadowLog keeps every log call.
     */
    private int adsShown() {
        return (int) ShadowLog.getLogsForTag("AdmobAds").stream().filter(l -> l.msg.equals("The ad was shown.")).count();
    }

    @Test
    public void startsTheGameWithTheRemoteConfigDefaults() {
        assertTrue(launcher.getApplicationListener() instanceof GameController);
        assertTrue(GameSettings.cheatsUnlocked);
        assertEquals(60, GameSettings.startTimeMillis);
        assertEquals(150, GameSettings.maxEnemies);
        assertFalse(GameSettings.bossDefeated);
        assertFalse(GameSettings.levelComplete);
    }

    @Test
    public void billingInstallsAndAPurchaseDoesNotComplete() throws Exception {
        // The balance is read before the purchase, which must leave it unchanged.
        int coins = GamePrefs.getInstance().getTttppbValue();
        GameController.iab.onEvent(14, null);
        runPosted();
        // purchaseManager is private to GameController, so it is read by reflection after the
        // posted work has run.
        PurchaseManager manager = (PurchaseManager) getField(GameController.class, launcher.getApplicationListener(), "purchaseManager");
        assertTrue(manager.installed());
        manager.purchase("coin_pack1");
        runPosted();
        assertEquals(coins, GamePrefs.getInstance().getTttppbValue());
        assertFalse(GamePrefs.getInstance().isPurchaser());
    }

    @Test
    public void signsInSavesAndLoadsTheSameSaveBack() throws Exception {
        GameController.iab.onEvent(12, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GamePrefs.getInstance().isGoogleLoggedIn());

        GamePrefs.getInstance().addTttppValue(25);
        // The encoded local save, taken before the two events, is what the platform service's save
        // data must hold afterwards.
        String local = GamePrefs.getInstance().exportEncoded();
        GameController.iab.onEvent(8, null);
        shadowOf(Looper.getMainLooper()).idle();
        GameController.iab.onEvent(7, null);
        shadowOf(Looper.getMainLooper()).idle();

        // platformService is a private field of the launcher, so it is read by reflection.
        SaveGame save = (SaveGame) getField(AndroidLauncher.class, launcher, "platformService");
        assertEquals(local, save.getData2().saveString);
    }

    /**
     * Serves the image pick result: every query, whatever its URI, returns one row whose DATA
     * column is the temp image's absolute path. Insert, delete and update change nothing.
     */
    public static class ImageProvider extends ContentProvider {
        static File image;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {image.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picksAnImageWhenAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        String[] picked = new String[1];
        GameController.iab.onEvent(17, (app.decor.PickListener) file -> picked[0] = file);

        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(33113, started.requestCode);

        // Three bytes are written so the game's copy can be checked by its length.
        ImageProvider.image = File.createTempFile("photo", ".png");
        Files.write(ImageProvider.image.toPath(), new byte[] {1, 2, 3});
        // Registered under the "test.images" authority, the same one the result URI below points
        // to.
        Robolectric.setupContentProvider(ImageProvider.class, "test.images");
        // Delivers the picked result to the activity for the intent it started.
        shadowOf(launcher).receiveResult(started.intent, AndroidLauncher.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.images/1")));

        assertNotNull(picked[0]);
        // The listener receives a file name, and the copy under .frame_pic in local storage has
        // the same length of three bytes.
        assertEquals(3, Gdx.files.local(".frame_pic/" + picked[0]).length());
    }

    @Test
    public void asksForThePermissionBeforePicking() {
        GameController.iab.onEvent(17, (app.decor.PickListener) file -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // Without the grant, the pick asks for the permission instead of starting the picker.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(112323, request.requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
    }

    @Test
    public void showsAnInterstitialButNotWithinTheIntervalNorToAPurchaser() throws Exception {
        GameController.iab.onEvent(11, null);
        assertEquals(1, adsShown());
        GameController.iab.onEvent(11, null);
        assertEquals(1, adsShown());

        // Setting the last show time to 0 puts the interval long in the past, so only the
        // purchaser flag can keep the third ad from showing.
        setField(AndroidLauncher.class, launcher, "lastAdTime", 0L);
        GamePrefs.getInstance().setPurchaser(true);
        GameController.iab.onEvent(11, null);
        assertEquals(1, adsShown());
    }

    @Test
    public void grantsTheNotificationBonusOnce() {
        // A launch intent carrying a coin amount and a message id.
        Intent intent = new Intent().putExtra("coins", "50").putExtra("google.message_id", "m1");
        launcher = Robolectric.buildActivity(AndroidLauncher.class, intent).setup().get();
        GameController.iab.onEvent(16, null);
        GameController.iab.onEvent(16, null);
        // Two calls for the same launch intent leave just one bonus entry.
        assertEquals(1, GamePrefs.getInstance().getBonusCoins().length);
    }

    @Test
    public void theRewardedAdRewardReachesTheGame() {
        assertTrue(GameSettings.rewardedAdReady);
        boolean[] rewarded = new boolean[1];
        // The assertion right after shows that, with the rewarded ad ready, the callback runs
        // within setPendingCallback.
        GameController.setPendingCallback(() -> rewarded[0] = true);
        assertTrue(rewarded[0]);
    }
}
