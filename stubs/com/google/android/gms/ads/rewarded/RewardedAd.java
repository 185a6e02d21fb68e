// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardedAd): the SDK is not served.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Loads at once (reported on the main thread); show reports shown, the earned reward (the ad plays to its end), then dismissed.
 * Each ad shows once.
 */
public class RewardedAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        LoadAdError error = MobileAds.checkLoad(context, adUnitId);
        // Reported on the main thread once load returns, as the SDK does.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null)
                callback.onAdFailedToLoad(error);
            else
                callback.onAdLoaded(new RewardedAd());
        });
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo(null);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback cb = callback;
        if (shown) {
            if (cb != null)
                cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown"));
            return;
        }
        shown = true;
        if (cb != null)
            cb.onAdShowedFullScreenContent();
        if (listener != null)
            listener.onUserEarnedReward(new RewardItem());
        if (cb != null)
            cb.onAdDismissedFullScreenContent();
    }
}
