// Stand-in for Chartboost (com.chartboost.sdk.events.CacheEvent): the SDK is not served.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Interstitial;

public class CacheEvent {
    private final Interstitial ad;

    public CacheEvent(Interstitial ad) {
        this.ad = ad;
    }
}
