/*
 * Client for a cloud save service keyed by Facebook id, which logs in, loads, saves and deletes
 * player data. Each public call fills the shared params map with a cmd code and credentials, then
 * sendRequest posts it asynchronously and hands the reply to the caller's callback. Login must
 * come first: token stays null until the server answers "login_ok", and until then read, upload
 * and delete return without calling back. Load replies are cached so later reads answer locally
 * until a login, upload, delete or clearCache resets the flag.
 */
package app.facebook;

import android.util.Log;

import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

import net.jalvovia.HttpSender;

public class FbCloudStore {

    public interface ResponseCallback {
        void onResponse(String response);
    }

    /**
     * Shared by every request and rewritten by each public call just before sendRequest reads it.
     */
    private final Map params = new HashMap<String, String>();
    private boolean cached;
    private String token;
    /**
     * Token from the latest login call, held until the server confirms it with "login_ok".
     */
    private String pendingToken;
    private String userId;
    private String cachedData;
    /**
     * Data of the last save request, used to skip repeated identical uploads; deleteData clears
     * it.
     */
    private String uploadedData;


    private void sendRequest(final ResponseCallback callback) {

        // The server base address comes from the game.server system property, with a default when
        // it is unset.
        new HttpSender(System.getProperty("game.server", "https://cloud.example") + "/fb/index.php",
                params, new HttpSender.ResponseCallback() {

            // The command is captured when the request is created, so a later call that rewrites
            // params before this reply arrives does not change how the reply is handled.
            private final String command = (String) params.get("cmd");

            @Override
            public void onSuccess(String response) {

                Log.d("FBDB", "FBDB response : " + response);

                // The caller's callback runs before the cache and token updates below, so a read
                // issued inside the first login callback still sees token as null.
                callback.onResponse(response);

                if (!response.isEmpty()) {
                    // Any non-empty reply to a load (cmd 3) is cached as the player's data.
                    if (command.equals("3")) {
                        Log.d("FBDB", "Cached");
                        cached = true;
                        cachedData = response;
                    }
                    if(response.equals("login_ok")){
                        Log.d("FBDB", "FBDB Login OK  ");
                        token = pendingToken;
                        pendingToken = "";
                    }

                }
            }

            @Override
            public void onFailure() {
                Log.d("FBDB", "onFailure");
                // A failed request reaches the caller as an empty string, the same as an empty
                // reply, and changes no state.
                callback.onResponse("");
            }
        }).sendAsync();
    }


    public void login(String fbId, String token, String name, String data, final ResponseCallback callback) {

        Gdx.app.log("FBDB", " login => uid:" + fbId);

        params.clear();
        params.put("cmd", "1"); //login
        params.put("fbid", fbId);
        params.put("token", token);
        params.put("code", name);
        params.put("data", data);

        sendRequest(callback);

        // Set right after the asynchronous send; token itself changes only when the reply is
        // "login_ok", so an earlier confirmed token stays in use meanwhile.
        cached = false;
        this.userId = fbId;
        this.pendingToken=token;
    }


    public void clearCache() {
        cached = false;
    }

    public void readData(final ResponseCallback callback) {

        Gdx.app.log("FBDB", " read data => uid:" + userId);

        if (token == null) {
            return;
        }

        if (cached) {

            Gdx.app.log("FBDB", " cached data: " + cachedData);

            // A cached read answers synchronously, without a request.
            callback.onResponse(cachedData);

        } else {

            params.put("cmd", "3"); //load data
            params.put("fbid", userId);
            params.put("token", token);

            sendRequest(callback);
            return;
        }
    }

    public void uploadData(String code, String data, final ResponseCallback callback) {

        Gdx.app.log("FBDB", " upload => uid:" + userId
                + " data:" + data);

        if (token == null) {
            return;
        }

        // For example, uploading the same string twice sends only the first, and the second
        // returns without calling back.
        if (uploadedData != null && uploadedData.equals(data)) {
            Gdx.app.log("FBDB", "same data has been uploaded");
            return;
        }

        params.clear();
        params.put("cmd", "2"); //save data
        params.put("fbid", userId);
        params.put("token", token);
        params.put("code", code);
        params.put("data", data);

        sendRequest(callback);

        // The cache is dropped because the stored data changes, and uploadedData is recorded when
        // the request is sent, not on success.
        cached = false;
        uploadedData = data;
    }

    public void deleteData(final ResponseCallback callback){
        Gdx.app.log("FBDB", " delete data => uid:" + userId);

        if (token == null){
            return;
        }
        // Resetting both the cache and the last upload lets the next read hit the server and the
        // next upload go out even if its data matches.
        cached=false;
        uploadedData = null;

        params.put("cmd","4");
        params.put("fbid", userId);
        params.put("token",token);

        sendRequest(callback);
    }
}
