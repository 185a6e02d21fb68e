/*
 * Wraps one AdMob rewarded ad in the RewardedAdBase listener contract. The constructor picks the
 * ad unit and starts a load. The load callback stores the ad and attaches the full-screen
 * callback, and show plays the ad only while one is held. The held ad is dropped once it appears
 * or fails to show. A fresh load follows either a dismissal (through notifyDismissed) or a show
 * failure, and the loading flag stops a second request from starting while one is pending.
 */
package com.ralronix.poconghunter3;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobRewardedAd
    extends RewardedAdBase {

    /**
     * Chosen once in the constructor and used by every load.
     */
    private String adUnitId;

    /**
     * Set only by a successful load and cleared when the ad appears, fails to show, fails to load,
     * or the listener is cleared; isLoaded reads readiness from this field alone.
     */
    private RewardedAd rewardedAd;
    private Context context;
    /**
     * Set at the start of load and cleared by either load callback, so a load called while a
     * request is pending returns at once.
     */
    private boolean loading = false;

    public AdmobRewardedAd(
            Context context,
            String adUnitId,
            boolean runAsTest) {
        this.context = context;
        // With runAsTest set, the adUnitId argument is ignored and a fixed id is used instead.
        if (runAsTest) {
            this.adUnitId = "ca-app-pub-3940256099942544/5224354917";
        } else {
            this.adUnitId = adUnitId;
        }
        // Loading starts during construction, so the context passed in must already be usable.
        load();
    }

    private void registerFullScreenCallback() {
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d("AdmobRewardedAds", "Ad was dismissed.");
                notifyDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d("AdmobRewardedAds", "Ad failed to show.");
                // The unusable ad is dropped before reloading, so isLoaded stays false until a new
                // ad arrives.
                rewardedAd = null;
                load();

                // We have some problems. Just resume game in this case.
                notifyRewardEarned();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d("AdmobRewardedAds", "Ad was shown.");

                // Cleared as soon as the ad appears, so show cannot play the same ad twice; the
                // next load comes from notifyDismissed when the ad is closed.
                rewardedAd = null;

                if (listener != null) {
                    listener.onShown();
                }
            }
        });
    }

    @Override
    public void clearListener() {
        super.clearListener();

        // Drops the context and detaches the full-screen callback, so a held ad no longer reports
        // back to this object.
        context = null;

        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(null);
            rewardedAd = null;
        }
    }

    @Override
    public void load() {
        if (loading) return;
        Log.d("AdmobRewardedAds", "load");
        loading = true;

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(context, adUnitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        Log.d("AdmobRewardedAds", "Ad was loaded. : " + ad.getResponseInfo().getMediationAdapterClassName());
                        rewardedAd = ad;

                        notifyLoaded();

                        // The callback is attached only once an ad exists, and it is tied to that
                        // one RewardedAd object; each newly loaded ad gets its own.
                        registerFullScreenCallback();

                        // Cleared only after notifyLoaded, so a load requested from inside the
                        // listener's onLoaded returns without effect.
                        loading = false;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("AdmobRewardedAds", loadAdError.getMessage());
                        rewardedAd = null;

                        notifyLoadFailed();
                        // Cleared after notifyLoadFailed, so a retry called from the listener's
                        // onLoadFailed is ignored while the flag is still set.
                        loading = false;
                    }
                });
    }

    @Override
    public void show(Activity activity) {
        Log.d("AdmobRewardedAds", "show");
        // Without a loaded ad the call does nothing, and no listener event fires.
        if (isLoaded()) {
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d("AdmobRewardedAds", "The user earned the reward.");

                    notifyRewardEarned();
                }
            });
        }
    }

    public boolean isLoaded() {
        return rewardedAd != null;
    }

    /**
     * Called both when the user earns the reward and when the ad fails to show, so either path
     * gives the listener onRewardEarned.
     */
    protected void notifyRewardEarned() {
        if (listener != null) {
            listener.onRewardEarned();
        }
    }

}
