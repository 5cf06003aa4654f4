/*
 * A lazily created singleton loader for FullScreenAd that runs in dummy-activity mode. It copies
 * its waiting state into DummyActivity.dummyShown and hands a ready, showable ad to the caller
 * through tryShow.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.app.Activity;
import android.content.Context;

import unnamed.FeatureFlags;

public class FullScreenAdManager extends AdLoader2 {

    private static FullScreenAdManager instance;

    @Override
    protected LoadableAd createAd(Context context, AdListener2 adListener) {
        return newFullScreenAd(context, adListener);
    }

    private FullScreenAdManager() {
        super(true);
    }

    public static FullScreenAdManager getInstance() {
        if (instance == null) {
            instance = new FullScreenAdManager();
        }
        return instance;
    }

    @Override
    protected void setDummyFlag(boolean dummyFlag) {
        DummyActivity.dummyShown = dummyFlag;
    }

    @Override
    protected String getAdType() {
        return "Full";
    }

    protected FullScreenAd newFullScreenAd(Context context, AdListener2<FullScreenAd> adListener) {
        // The cast holds because dummy mode passes DummyActivity.instance as the context.
        return new FullScreenAd((Activity) context);
    }

    public boolean tryShow() {
        if (FeatureFlags.getBoolean("kmgJSgyY", false)) return false;

        FullScreenAd ad = (FullScreenAd) getAd();
        if (ad != null && ad.isReady() && ad.isShowable()) {
            // Clearing without releasing passes the ad to the caller, so the next load starts a
            // fresh one.
            clearCurrentAd(ad);
            return true;
        }
        return false;
    }
}
