/*
 * Pairs a rewarded video ad with the context it was loaded in; it only holds the two references.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

class RewardedVideoStub {

    final RewardedVideoAd ad;
    final Context context;

    RewardedVideoStub(RewardedVideoAd ad, Context context) {
        this.ad = ad;
        this.context = context;
    }
}
