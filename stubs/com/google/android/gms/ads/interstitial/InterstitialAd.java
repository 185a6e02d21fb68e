// Stand-in for Google Mobile Ads (com.google.android.gms.ads.interstitial.InterstitialAd): the SDK is not served.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/** Loads at once (reported on the main thread); show reports shown, then dismissed. Each ad shows once. */
public class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        LoadAdError error = MobileAds.checkLoad(context, adUnitId);
        // Reported on the main thread once load returns, as the SDK does.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null)
                callback.onAdFailedToLoad(error);
            else
                callback.onAdLoaded(new InterstitialAd());
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        if (shown) {
            if (callback != null)
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown"));
            return;
        }
        shown = true;
        if (callback != null)
            callback.onAdShowedFullScreenContent();
        if (callback != null)
            callback.onAdDismissedFullScreenContent();
    }
}
