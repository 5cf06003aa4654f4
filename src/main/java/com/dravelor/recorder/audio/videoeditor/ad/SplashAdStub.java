/*
 * Pairs a splash ad with its context; it only holds the two references.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

class SplashAdStub {

    final SplashAd ad;
    final Context context;

    SplashAdStub(SplashAd ad, Context context) {
        this.ad = ad;
        this.context = context;
    }
}
