// Stand-in for Facebook Login (com.facebook.ProfileTracker): the SDK is not served.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/** Tracks from construction until stopTracking. */
public abstract class ProfileTracker {
    private static final List<ProfileTracker> tracking = new ArrayList<>();

    public ProfileTracker() {
        synchronized (tracking) {
            tracking.add(this);
        }
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        synchronized (tracking) {
            tracking.remove(this);
        }
    }

    /**
     * Runs listeners at once on the caller's thread, unlike the SDK, which posts a local
     * broadcast.
     */
    static void notifyChanged(Profile oldProfile, Profile currentProfile) {
        List<ProfileTracker> copy;
        synchronized (tracking) {
            copy = new ArrayList<>(tracking);
        }
        for (ProfileTracker tracker : copy)
            tracker.onCurrentProfileChanged(oldProfile, currentProfile);
    }
}
