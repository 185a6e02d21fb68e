// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): the SDK is not served.
package com.google.android.gms.ads.initialization;

import java.util.HashMap;
import java.util.Map;

/** The stand-in has no mediation adapters, so the map is empty. */
public class InitializationStatus {
    private final Map<String, AdapterStatus> adapters = new HashMap<>();

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return adapters;
    }
}
