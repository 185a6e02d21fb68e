// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded): the SDK is not served.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
