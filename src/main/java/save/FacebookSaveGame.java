/*
 * Keeps the player's save on a server under a Facebook login. The constructor and onLoginSuccess
 * both go through loginToCloud, which links the profile with the server, sends the locally
 * exported prefs, and sets the authenticated flag from the reply. save and delete each end in a
 * fresh load, which rebuilds savedData and reports the load as complete. notifyDataAvailable
 * afterwards tells the listener that a save exists only when that load found a non-empty string.
 */
package save;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.facebook.Profile;
import com.ralronix.poconghunter3.GamePrefs;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.facebook.FacebookLogin;
import app.facebook.FbCloudStore;
import app.save.SaveGame;
import p8.MenuSettings;

/**
 * Cloud save through a Facebook login: FacebookLogin signs the player in and FbCloudStore keeps
 * one save string per player on the game's server. The player's id is the code the save can be
 * recovered with. Results reach the listener on the UI thread, as GoogleSaveGame's do.
 */
public class FacebookSaveGame extends SaveGame implements FacebookLogin.LoginListener {

    private final Activity activity;
    private final FacebookLogin login;
    private final FbCloudStore cloud = new FbCloudStore();

    /**
     * A session that is already logged in connects to the server at once; otherwise the game
     * starts unauthenticated until onLoginSuccess arrives.
     */
    public FacebookSaveGame(Activity activity, StateListener listener) {
        super(listener);
        this.activity = activity;
        Gdx.app.log("FacebookSaveGame", "initialize");
        login = new FacebookLogin(activity, this);
        if (login.isLoggedIn()) {
            loginToCloud();
        } else {
            setAuthenticated(false);
        }
    }

    private void loginToCloud() {
        Profile profile = login.getProfile();
        // Without a profile there is no id to key the save by, so the player stays
        // unauthenticated.
        if (profile == null) {
            setAuthenticated(false);
            return;
        }
        // Only the exact reply "login_ok" authenticates; any other answer sets the flag to false.
        cloud.login(profile.getId(), login.getAccessToken(), profile.getName(),
                GamePrefs.getInstance().exportEncoded(),
                response -> activity.runOnUiThread(() -> setAuthenticated(response.equals("login_ok"))));
    }

    @Override
    public void onLoginSuccess() {
        Gdx.app.log("FacebookSaveGame", "login success");
        loginToCloud();
    }

    @Override
    public void onLogout() {
        setAuthenticated(false);
    }

    @Override
    public void onProfileChanged() {
        Gdx.app.log("FacebookSaveGame", "profile changed");
    }

    @Override
    public void signIn() {
        login.login();
    }

    @Override
    public void signOut() {
        login.logoutFromFacebook();
    }

    @Override
    public void load() {
        Gdx.app.log("FacebookSaveGame", "Load");
        cloud.readData(response -> activity.runOnUiThread(() -> {
            // "no_data" and "invalid_token" are the server's answers when nothing can be read.
            boolean empty = response.isEmpty() || response.equals("no_data") || response.equals("invalid_token");
            // An unreadable answer leaves saveString as "", so notifyDataAvailable reports no
            // existing save.
            savedData = new MenuSettings(empty ? "" : response);
            Profile profile = login.getProfile();
            savedData.playerName = profile != null ? profile.getName() : "";
            savedData.loginType = 1;
            // The server keeps no date, so the time of this read is shown.
            savedData.saveDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // This uses the same completion code as the Google save, so the listener handles both
            // kinds of load alike.
            notifyListener(StateListener.GOOGLE_LOAD_COMPLETE);
        }));
    }

    @Override
    public void save() {
        Gdx.app.log("FacebookSaveGame", "Save");
        Profile profile = login.getProfile();
        String data = GamePrefs.getInstance().exportEncoded();
        // With no profile or an empty export, nothing is uploaded and no reload follows.
        if (profile == null || data.isEmpty()) {
            return;
        }
        // The reload runs whatever the reply is, so savedData matches what the server now holds.
        cloud.uploadData(profile.getId(), data, response -> activity.runOnUiThread(this::load));
    }

    @Override
    public void notifyDataAvailable() {
        if (savedData != null && !savedData.saveString.isEmpty()) {
            // The listener is called on the render thread here, not on the UI thread.
            Gdx.app.postRunnable(() -> notifyListener(StateListener.GOOGLE_LOAD_GAME_EXISTS));
        }
    }

    @Override
    public void delete() {
        Gdx.app.log("FacebookSaveGame", "delete");
        cloud.deleteData(response -> activity.runOnUiThread(this::load));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        login.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        login.logout();
    }
}
