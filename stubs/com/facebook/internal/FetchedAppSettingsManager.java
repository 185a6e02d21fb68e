// Stands in for the Facebook SDK's com.facebook.internal.FetchedAppSettingsManager (not served
// here). No settings server is reached: the settings of an app are the JSON kept under its app id
// in the shared preferences "com.facebook.internal.preferences.APP_SETTINGS", if any.
package com.facebook.internal;

import android.content.Context;

import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

public final class FetchedAppSettingsManager {
    public static final FetchedAppSettingsManager INSTANCE = new FetchedAppSettingsManager();
    static final String PREFERENCES = "com.facebook.internal.preferences.APP_SETTINGS";

    private FetchedAppSettingsManager() {
    }

    /** The stored settings of the app, or null when none are stored. */
    public static FetchedAppSettings queryAppSettings(String applicationId, boolean forceRequery) {
        Context context = FacebookSdk.getApplicationContext();
        if (context == null || applicationId == null) {
            return null;
        }
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(applicationId, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject settings = new JSONObject(json);
            return new FetchedAppSettings(settings.has("aam_rules") ? settings.getString("aam_rules") : null);
        } catch (JSONException e) {
            return null;
        }
    }
}
