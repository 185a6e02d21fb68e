// Stands in for the Facebook SDK's com.facebook.appevents.aam.MetadataViewObserver (not served
// here): it records which activities are observed; no event is sent anywhere.
package com.facebook.appevents.aam;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class MetadataViewObserver {
    private static final Set<Activity> observed = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>()));

    private MetadataViewObserver() {
    }

    public static void startTrackingActivity(Activity activity) {
        observed.add(activity);
    }
}
