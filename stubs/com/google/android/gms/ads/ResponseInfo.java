// Stand-in for Google Mobile Ads (com.google.android.gms.ads.ResponseInfo): the SDK is not served.
package com.google.android.gms.ads;

/** Which adapter served an ad; the stand-in serves its own ads, with no mediation adapter. */
public class ResponseInfo {
    private final String adapterClassName;

    public ResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }
}
