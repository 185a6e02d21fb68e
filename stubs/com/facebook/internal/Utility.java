// Stands in for the Facebook SDK's com.facebook.internal.Utility (not served here): only the
// debug log of an exception that the SDK copies call.
package com.facebook.internal;

import android.util.Log;

public final class Utility {
    public static final Utility INSTANCE = new Utility();

    private Utility() {
    }

    public static void logd(String tag, Exception e) {
        if (tag != null && e != null) {
            Log.d(tag, e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }
}
