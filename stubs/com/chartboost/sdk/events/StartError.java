// Stand-in for Chartboost (com.chartboost.sdk.events.StartError): the SDK is not served.
package com.chartboost.sdk.events;

/** The stand-in always starts, so none is ever made. */
public class StartError {
    public enum Code { INVALID_CREDENTIALS, NETWORK_FAILURE }

    private final Code code;

    public StartError(Code code) {
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
