/*
 * Relays rewarded video events to its ad. A successful load is reported to the ad. A failure
 * releases resources and tries the fallback load instead of telling the listener. Open and close
 * go to the ad's listener, and close also destroys the ad.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

/**
 * Callbacks for the rewarded video ad
 */
class RewardedVideoCallback {

    final RewardedVideoAd ad;
    final Context context;

    RewardedVideoCallback(RewardedVideoAd ad, Context context) {
        this.ad = ad;
        this.context = context;
    }

    public void onRewardedVideoAdLoaded() {
        ad.onAdLoaded();
    }

    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        ad.releaseResources(context);
        ad.fallbackLoad(context);
    }

    public void onRewardedVideoAdOpened() {
        if (ad.listener != null) {
            ad.listener.onAdOpened();
        }
    }

    public void onRewardedVideoStarted() {
    }

    /**
     * The listener is notified first because destroy nulls it and clears the manager's current ad.
     * The next loadRewardedVideo call then starts a new ad.
     */
    public void onRewardedVideoAdClosed() {
        if (ad.listener != null) {
            ad.listener.onAdClosed();
        }
        ad.destroy(context);
    }

    public void onRewardedVideoAdLeftApplication() {
    }
}
