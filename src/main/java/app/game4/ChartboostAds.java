/*
 * Wraps a Chartboost interstitial as an AdManager. The constructor creates the ad with a callback
 * that only logs, except on dismissal, where it starts a new cache request. It then caches the
 * first ad at once. show displays the ad only when one is cached, so a call made before loading
 * finishes does nothing.
 */
package app.game4;

import android.app.Activity;
import android.util.Log;

import com.ralronix.poconghunter3.AdManager;

import com.chartboost.sdk.ads.Interstitial;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.events.*;

public class ChartboostAds extends AdManager {

    private final Interstitial chartboost;

    public ChartboostAds(String debugTag) {
        Log.d("ChartboostAds", "init");
        // debugTag is passed to the interstitial as its location string.
        chartboost = new Interstitial(debugTag, new InterstitialCallback() {

            @Override
            public void onImpressionRecorded(ImpressionEvent impressionEvent) {
                Log.d("ChartboostAds", "onImpressionRecorded");
            }

            @Override
            public void onAdShown(ShowEvent showEvent, ShowError showError) {
                Log.d("ChartboostAds", "onAdShown");
            }

            @Override
            public void onAdDismiss(DismissEvent dismissEvent) {
                Log.d("ChartboostAds", "onAdDismiss");

                // Requesting a new ad on dismissal means the next show has an ad loading or ready.
                loadAd();
            }

            @Override
            public void onAdLoaded(CacheEvent loadEvent, CacheError loadError) {
                Log.d("ChartboostAds", "onAdLoaded");
            }

            @Override
            public void onAdRequestedToShow(ShowEvent showEvent) {
                Log.d("ChartboostAds", "onAdRequestedToShow");
            }

            @Override
            public void onAdClicked(ClickEvent clickEvent, ClickError clickError) {
                Log.d("ChartboostAds", "onAdClicked");
            }

        }, null);


        // First cache request; isReady stays false until it completes.
        loadAd();
    }

    @Override
    protected boolean isReady() {
        return chartboost.isCached();
    }

    @Override
    public void show(Activity activity) {
        if (isReady()) {
            chartboost.show();
        }
    }

    /**
     * Public so callers can ask for another ad on their own, for example after a failed load,
     * which the callback only logs.
     */
    public void loadAd() {
        Log.d("ChartboostAds", "load");
        chartboost.cache();
    }

}
