/*
 * Wraps an AdMob interstitial behind AdManager. The constructor starts a load, loadCallback stores
 * the loaded ad and attaches fullScreenCallback, show displays it, and a dismissal or a failure to
 * show triggers the next load. A null interstitialAd means not ready, and isLoading keeps loads
 * from overlapping. enabled and listener come from AdManager.
 */
package com.ralronix.poconghunter3;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAds extends AdManager {
    private InterstitialAd interstitialAd;
    private boolean isLoading;
    private Context context;
    private String adUnitId;
    private boolean started = false;
    public InterstitialAds(Context context, String adUnitId, boolean debug) {
        this.context = context;
        // When debug is true, a fixed unit id replaces the one passed in.
        this.adUnitId = debug ? "ca-app-pub-3940256099942544/1033173712" : adUnitId;
        // Must be set before loadAd, which returns early while started is false.
        started = true;
        loadAd();
    }

    @Override
    public void release() {
        context = null;
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
        loadCallback = null;
        super.release();
    }

    @Override
    protected boolean isReady() {
        return interstitialAd != null;
    }

    @Override
    public void show(Activity activity) {
        if (!enabled)
            return;
        Log.d("AdmobAds", "show.. ");
        if (interstitialAd != null) {
            interstitialAd.show(activity);
        }
        else {
            Log.i("AdmobAds", "ad not ready");
        }
    }

    public void loadAd() {
        Log.d("AdmobAds", "load ");
        // A load is skipped while one is already in flight, when ads are disabled, before
        // construction has finished, or while an ad is held.
        if (isLoading)
            return;
        if (!enabled)
            return;
        if (!started)
            return;
        if (interstitialAd != null)
            return;
        AdRequest adRequest = new AdRequest.Builder().build();
        isLoading = true;
        InterstitialAd.load(context, adUnitId, adRequest, loadCallback);
    }

    private InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            if (listener != null) {
                listener.onAdLoaded();
            }
            // Any ad still held is detached before being replaced.
            if (interstitialAd != null) {
                interstitialAd.setFullScreenContentCallback(null);
            }
            interstitialAd = ad;
            Log.i("AdmobAds", "onAdLoaded");
            isLoading = false;
            interstitialAd.setFullScreenContentCallback(fullScreenCallback);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Handle the error
            interstitialAd = null;
            Log.i("AdmobAds", "onAdFailedToLoad : ");
            Log.i("AdmobAds", "code    = , " + loadAdError.getCode());
            Log.i("AdmobAds", "message = , " + loadAdError.getMessage());
            // There is no retry here. AndroidLauncher reacts to this by starting Chartboost, and
            // clearing isLoading lets a later loadAd try again.
            if (listener != null)
                listener.onAdFailed();

            isLoading = false;
        }

        private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("AdmobAds", "The ad was dismissed.");
                if (listener != null)
                    listener.onAdClosed();
                // onAdShowedFullScreenContent has already cleared the ad, so this reload passes
                // the interstitialAd != null guard.
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("AdmobAds", "The ad failed to show.");
                interstitialAd = null;
                loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Set the ad reference to null so you don't show the ad a second time.
                interstitialAd = null;
                Log.d("AdmobAds", "The ad was shown.");
            }
        };

    };
}
