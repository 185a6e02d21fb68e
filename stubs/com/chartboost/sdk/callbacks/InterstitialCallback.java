// Stand-in for Chartboost (com.chartboost.sdk.callbacks.InterstitialCallback): the SDK is not served.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;

/** The errors are null when the step succeeded. */
public interface InterstitialCallback {
    void onImpressionRecorded(ImpressionEvent event);

    void onAdShown(ShowEvent event, ShowError error);

    void onAdDismiss(DismissEvent event);

    void onAdLoaded(CacheEvent event, CacheError error);

    void onAdRequestedToShow(ShowEvent event);

    void onAdClicked(ClickEvent event, ClickError error);
}
