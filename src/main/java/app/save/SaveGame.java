/*
 * Abstract base for cloud save back ends. It holds the authentication flag, the most recently
 * loaded MenuSettings and a listener that receives integer state codes. Subclasses implement the
 * save operations and report progress through notifyListener or setAuthenticated. onPause and
 * onActivityResult do nothing unless overridden.
 */
package app.save;

import android.content.Intent;
import p8.MenuSettings;

public abstract class SaveGame {
    protected boolean authenticated;
    protected MenuSettings savedData;

    private final StateListener listener;

    public SaveGame(StateListener listener) {
        this.listener = listener;
    }


    public void onPause() {
    }

    public abstract void delete();

    public abstract void load();

    public abstract void signIn();

    public abstract void signOut();

    public abstract void notifyDataAvailable();

    public abstract void save();

    public MenuSettings getData2() {
        return savedData;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void notifyListener(int state) {
        // A null listener is allowed, and states are then dropped.
        if (listener != null)
            listener.onStateChanged(state);
    }

    /**
     * A state is reported on every call, even when the flag is unchanged: true sends
     * GOOGLE_SIGN_IN (1) and false sends GOOGLE_SIGN_OUT (2).
     */
    protected void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
        if (authenticated)
            notifyListener(StateListener.GOOGLE_SIGN_IN);
        else
            notifyListener(StateListener.GOOGLE_SIGN_OUT);
    }

    public interface StateListener {
        int GOOGLE_SIGN_IN = 1;
        int GOOGLE_SIGN_OUT = 2;
        int GOOGLE_LOAD_COMPLETE = 4;
        int GOOGLE_LOAD_GAME_EXISTS = 5;

        void onStateChanged(int code);

    }
}
