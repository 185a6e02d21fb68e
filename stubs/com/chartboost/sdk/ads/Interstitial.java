// Stand-in for Chartboost (com.chartboost.sdk.ads.Interstitial): the SDK is not served.
package com.chartboost.sdk.ads;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

/**
 * An interstitial for one location: cache() loads it at once once the SDK has started; show()
 * plays a cached ad through requested, shown, impression and dismissed, and empties the cache.
 */
public class Interstitial {
    private final String location;
    private final InterstitialCallback callback;
    private boolean cached;

    public Interstitial(String location, InterstitialCallback callback, Mediation mediation) {
        this.location = location;
        this.callback = callback;
    }

    public void cache() {
        if (Chartboost.isSdkStarted()) {
            cached = true;
            callback.onAdLoaded(new CacheEvent(this), null);
        } else {
            callback.onAdLoaded(new CacheEvent(this), new CacheError(CacheError.Code.SESSION_NOT_STARTED));
        }
    }

    public boolean isCached() {
        return cached;
    }

    public void show() {
        ShowEvent event = new ShowEvent(this);
        callback.onAdRequestedToShow(event);
        if (!cached) {
            callback.onAdShown(event, new ShowError(ShowError.Code.NO_CACHED_AD));
            return;
        }
        cached = false;
        callback.onAdShown(event, null);
        callback.onImpressionRecorded(new ImpressionEvent(this));
        callback.onAdDismiss(new DismissEvent(this));
    }
}
