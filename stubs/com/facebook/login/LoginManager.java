// Stand-in for Facebook Login (com.facebook.login.LoginManager): the SDK is not served.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Login succeeds locally and at once: it makes a token and a plain profile for a local user and
 * reports them to the registered callbacks.
 */
public class LoginManager {
    private static final long TOKEN_LIFE_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;
    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    /**
     * The activity is ignored and no login screen opens, unlike the SDK.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!permissions.contains("public_profile")) {
            for (FacebookCallback<LoginResult> callback : new ArrayList<>(callbacks.values()))
                callback.onError(new FacebookException("public_profile permission is required"));
            return;
        }
        String userId = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000L));
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId,
                new Date(System.currentTimeMillis() + TOKEN_LIFE_MS));
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(userId, "Player"));
        // Every registered callback hears the result here, without the SDK's route through
        // CallbackManager.onActivityResult.
        for (FacebookCallback<LoginResult> callback : new ArrayList<>(callbacks.values()))
            callback.onSuccess(new LoginResult(token));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
