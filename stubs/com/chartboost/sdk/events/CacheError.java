// Stand-in for Chartboost (com.chartboost.sdk.events.CacheError): the SDK is not served.
package com.chartboost.sdk.events;

public class CacheError {
    public enum Code { SESSION_NOT_STARTED }

    private final Code code;

    public CacheError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
