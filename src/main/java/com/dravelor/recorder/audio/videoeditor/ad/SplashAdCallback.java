/*
 * Adapts AdMob AdListener events onto a splash ad. Load, open and close reach the ad or its
 * listener, and a failed load hands off to the next provider in the ad's queue.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

class SplashAdCallback extends AdListener {

    final SplashAd ad;
    final Context context;

    SplashAdCallback(SplashAd ad, Context context) {
        this.ad = ad;
        this.context = context;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The code is stored before moving on, so once every provider has failed, the reported
        // code is the last provider's.
        ad.errorCode = errorCode;
        super.onAdFailedToLoad(errorCode);
        ad.releaseResources();
        ad.loadNextProvider(context);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        ad.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        if (ad.listener != null) {
            ad.listener.onAdOpened();
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        if (ad.listener != null) {
            ad.listener.onAdClosed();
        }
        ad.destroy();
    }
}
