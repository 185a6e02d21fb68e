// Stand-in for Chartboost (com.chartboost.sdk.events.ClickEvent): the SDK is not served.
package com.chartboost.sdk.events;

import com.chartboost.sdk.ads.Interstitial;

public class ClickEvent {
    private final Interstitial ad;

    public ClickEvent(Interstitial ad) {
        this.ad = ad;
    }
}
