// Stands in for the Facebook SDK's com.facebook.internal.AttributionIdentifiers (not served here):
// tracking is limited when the device's "limit_ad_tracking" setting is on.
package com.facebook.internal;

import android.content.Context;
import android.provider.Settings;

public final class AttributionIdentifiers {
    private AttributionIdentifiers() {
    }

    public static boolean isTrackingLimited(Context context) {
        if (context == null) {
            return true;
        }
        return Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0;
    }
}
