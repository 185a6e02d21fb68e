// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): the SDK is not served.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Initialization completes at once; the stand-in has no mediation adapters. Its ads load at once
 * after it, and fail to load before it.
 */
public class MobileAds {
    private static boolean initialized;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        if (listener != null)
            listener.onInitializationComplete(new InitializationStatus());
    }

    /** Null when an ad can be loaded, else the reason it can't. */
    public static LoadAdError checkLoad(Context context, String adUnitId) {
        if (context == null || adUnitId == null || adUnitId.isEmpty())
            return new LoadAdError(1, "Invalid request: no context or ad unit id");
        if (!initialized)
            return new LoadAdError(0, "The Mobile Ads SDK is not initialized");
        return null;
    }
}
