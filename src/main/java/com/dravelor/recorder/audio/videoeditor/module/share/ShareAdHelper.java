package com.dravelor.recorder.audio.videoeditor.module.share;

import android.content.Context;

import galmenix.android.view.ad.InterstitialManager;

/**
 * The ad shown around sharing, and the callback a share flow reports to.
 */
public class ShareAdHelper {

    public interface ShareCallback {
        void onShareComplete(String platform, String thirdExtra, String adId);

        void onShareCancelled();
    }

    public static void loadAd(Context context) {
        InterstitialManager.load(context);
    }
}
