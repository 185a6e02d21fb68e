// Stand-in for Chartboost (com.chartboost.sdk.privacy.model.COPPA): the SDK is not served.
package com.chartboost.sdk.privacy.model;

public class COPPA extends DataUseConsent {
    public COPPA(boolean isChildDirected) {
        super("coppa", isChildDirected);
    }
}
