// Stand-in for Chartboost (com.chartboost.sdk.events.ShowError): the SDK is not served.
package com.chartboost.sdk.events;

public class ShowError {
    public enum Code { NO_CACHED_AD }

    private final Code code;

    public ShowError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
