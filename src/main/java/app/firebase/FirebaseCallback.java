package app.firebase;

/**
 * Told once whether the remote config fetch finished; AndroidLauncher reads the new values in
 * onLoaded.
 */
public interface FirebaseCallback {
    void onLoaded();

    void onFailed(String error);
}
