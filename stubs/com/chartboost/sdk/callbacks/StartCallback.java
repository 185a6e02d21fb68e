// Stand-in for Chartboost (com.chartboost.sdk.callbacks.StartCallback): the SDK is not served.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.StartError;

public interface StartCallback {
    /** error is null when the SDK started. */
    void onStartCompleted(StartError error);
}
