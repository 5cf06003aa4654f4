/*
 * Keeps at most one rewarded video ad alive and hands it to every caller, replacing it only once
 * it is destroyed or expired.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

public class RewardedVideoManager {

    private static RewardedVideoManager instance;

    private RewardedVideoAd current;

    public static RewardedVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardedVideoManager();
        }
        return instance;
    }

    public RewardedVideoAd loadRewardedVideo(Context context,
            RewardedVideoAd.RewardedVideoListener listener) {
        // A live, unexpired ad is reused whether it is still loading or already loaded. Only its
        // listener changes, so the earlier caller stops getting events. An expired ad is
        // destroyed, which also clears current.
        if (current != null && !current.isDestroyed()) {
            if (!current.isExpired()) {
                current.setListener(listener);
                return current;
            }
            current.destroy(context);
        }
        current = new RewardedVideoAd();
        current.setListener(listener);
        current.load(context);
        return current;
    }

    void clearIfCurrent(RewardedVideoAd ad) {
        // Compares by identity, so destroying an older ad never clears a newer one.
        if (this.current == ad) {
            this.current = null;
        }
    }
}
