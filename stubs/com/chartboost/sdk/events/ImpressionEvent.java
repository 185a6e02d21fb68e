// Stand-in for Chartboost (com.chartboost.sdk.events.ImpressionEvent): the SDK is not served.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Interstitial;

public class ImpressionEvent {
    private final Interstitial ad;

    public ImpressionEvent(Interstitial ad) {
        this.ad = ad;
    }
}
