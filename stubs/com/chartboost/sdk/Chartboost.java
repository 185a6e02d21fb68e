// Stand-in for Chartboost (com.chartboost.sdk.Chartboost): the SDK is not served.
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.callbacks.StartCallback;
import com.chartboost.sdk.privacy.model.DataUseConsent;

import java.util.HashMap;
import java.util.Map;

/** Keeps the consents given; the start succeeds at once. */
public class Chartboost {
    private static final Map<String, DataUseConsent> consents = new HashMap<>();
    private static boolean started;

    public static void addDataUseConsent(Context context, DataUseConsent consent) {
        consents.put(consent.getPrivacyStandard(), consent);
    }

    public static void startWithAppId(Context context, String appId, String appSignature, StartCallback callback) {
        started = true;
        if (callback != null)
            callback.onStartCompleted(null);
    }

    public static boolean isSdkStarted() {
        return started;
    }
}
