// Stand-in for Chartboost (com.chartboost.sdk.events.DismissEvent): the SDK is not served.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Interstitial;

public class DismissEvent {
    private final Interstitial ad;

    public DismissEvent(Interstitial ad) {
        this.ad = ad;
    }
}
