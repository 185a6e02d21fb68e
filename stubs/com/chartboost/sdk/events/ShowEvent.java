// Stand-in for Chartboost (com.chartboost.sdk.events.ShowEvent): the SDK is not served.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Interstitial;

public class ShowEvent {
    private final Interstitial ad;

    public ShowEvent(Interstitial ad) {
        this.ad = ad;
    }
}
