/*
 * Wraps the Facebook SDK login flow for an Android activity and reports its outcome through a
 * LoginListener. The constructor initialises the SDK, creates a callback manager, starts a profile
 * tracker and registers a login callback. login() opens the SDK login for the public_profile
 * permission. The host activity must forward onActivityResult so the result reaches that callback,
 * which then calls onLoginSuccess. Token and profile queries read the SDK's current state, falling
 * back to the last tracked profile.
 */
package app.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookLogin {

    private final Activity activity;
    private final CallbackManager callbackManager;
    private final ProfileTracker profileTracker;
    /**
     * Last profile seen by the tracker; getProfile returns it only when the SDK reports none, and
     * logoutFromFacebook clears it.
     */
    private Profile currentProfile;
    /**
     * Cleared by logout(), after which the tracker and login callbacks are detached.
     */
    private LoginListener listener;

    /**
     * onLoginSuccess fires only on a successful login result; cancelled and failed logins are only
     * logged.
     */
    public interface LoginListener {
        void onLoginSuccess();

        void onLogout();

        void onProfileChanged();
    }

    public FacebookLogin(Activity activity, final LoginListener listener) {

        this.activity = activity;
        this.listener = listener;

        callbackManager = CallbackManager.Factory.create();

        // Runs before the tracker and login manager below are created, since both rely on the
        // initialised SDK.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                Log.d("FBook", "onCurrentProfileChanged");

                // Reads the SDK's current profile instead of the newProfile argument, then
                // notifies the listener.
                currentProfile = Profile.getCurrentProfile();
                listener.onProfileChanged();
            }
        };

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("FBook", "onSuccess");
                        listener.onLoginSuccess();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("FBook", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("FBook", "onError : " + exception.getMessage());
                    }
                });
    }

    /**
     * Detaches this object's callbacks and stops profile tracking without signing out of Facebook;
     * logoutFromFacebook does the sign-out.
     */
    public void logout() {
        listener = null;
        LoginManager.getInstance().unregisterCallback(callbackManager);
        profileTracker.stopTracking();
    }

    /**
     * Returns the raw token string even when it has expired, or null when the SDK holds no token.
     */
    public String getAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            return token.getToken();
        }
        return null;
    }

    public Profile getProfile() {
        Profile profile = Profile.getCurrentProfile();

        if (profile != null) {
            return profile;
        }
        return currentProfile;
    }

    /**
     * With no token, both this and hasExpired return false; an expired token makes this false and
     * hasExpired true.
     */
    public boolean isLoggedIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();

    }

    public boolean hasExpired() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && token.isExpired();
    }

    public void login() {
        Log.d("FBook", "Login");
        LoginManager.getInstance().logInWithReadPermissions(
                activity,
                Arrays.asList("public_profile"));
    }


    public void logoutFromFacebook() {
        Log.d("FBook", "Logout");
        LoginManager.getInstance().logOut();
        currentProfile = null;
        this.listener.onLogout();
    }

    /**
     * Feeds the activity result to the callback manager, which dispatches it to the callback
     * registered in the constructor.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


}
