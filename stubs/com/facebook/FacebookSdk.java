// Stands in for the Facebook SDK's com.facebook.FacebookSdk (not served here): it keeps the
// application context, the app id and the auto-log flag read from the manifest, and an executor.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FacebookSdk {
    private static volatile Context applicationContext;
    private static volatile String applicationId;
    private static volatile boolean autoLogAppEventsEnabled = true;
    private static Executor executor;

    private FacebookSdk() {
    }

    /** Keeps the application context and reads the app id and auto-log flag from its meta-data. */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        try {
            ApplicationInfo info = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object id = metaData.get("com.facebook.sdk.ApplicationId");
                if (id != null) {
                    applicationId = id.toString();
                }
                autoLogAppEventsEnabled = metaData.getBoolean("com.facebook.sdk.AutoLogAppEventsEnabled", true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: the id stays unset
        }
    }

    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static boolean getAutoLogAppEventsEnabled() {
        return autoLogAppEventsEnabled;
    }
}
