// Stands in for the Facebook SDK's com.facebook.internal.FetchedAppSettings (not served here):
// the settings of one app, of which only the raw event rules are read.
package com.facebook.internal;

public final class FetchedAppSettings {
    private final String rawAamRules;

    public FetchedAppSettings(String rawAamRules) {
        this.rawAamRules = rawAamRules;
    }

    public String getRawAamRules() {
        return rawAamRules;
    }
}
