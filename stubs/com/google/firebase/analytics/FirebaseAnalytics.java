// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): the SDK is not served.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Logs each event to the device log; nothing is sent anywhere. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FA", "Logging event: " + name + ", params: " + params);
    }

    public static class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String VALUE = "value";
    }

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }
}
