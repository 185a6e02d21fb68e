// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): the SDK is not served.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
