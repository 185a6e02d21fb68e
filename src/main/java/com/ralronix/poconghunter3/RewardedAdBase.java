/*
 * Base for rewarded ad wrappers. It holds at most one listener and forwards load, load-failure and
 * dismissal events to it, skipping each notify when no listener is set. A dismissal also starts
 * the next load.
 */
package com.ralronix.poconghunter3;

import android.app.Activity;

public abstract class RewardedAdBase {

    protected RewardedAdListener listener;

    public void clearListener() {
        listener = null;
    }

    public abstract void load();
    public abstract void show(Activity activity);

    /**
     * The base class sends only onLoaded, onLoadFailed and onDismissed; subclasses must fire
     * onRewardEarned and onShown themselves.
     */
    public static interface RewardedAdListener {
        public void onLoaded();
        public void onLoadFailed();
        public void onRewardEarned();
        public void onShown();
        public void onDismissed();
    }

    public void setListener(RewardedAdListener listener) {
        this.listener = listener;
    }

    protected void notifyLoaded() {
        if (listener != null) {
            listener.onLoaded();
        }
    }

    protected void notifyLoadFailed() {
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    protected void notifyDismissed() {
        if (listener != null) {
            listener.onDismissed();
        }

        // Load another ad.
        load();
    }

}
