// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardItem): the SDK is not served.
package com.google.android.gms.ads.rewarded;

/** The reward of a watched ad; the game grants its own reward and reads nothing from it. */
public class RewardItem {
}
