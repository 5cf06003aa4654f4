/*
 * Implements LoadableAd with stub behavior: isReady and isShowable always return false, and load
 * and release do nothing. Expiry follows the same 30 minute rule as BaseAd.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.app.Activity;

import unnamed.AdEventListener;

public class FullScreenAd implements LoadableAd, AdEventListener {
    private long loadTime = 0L;
    private Activity activity;

    public FullScreenAd(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isExpired() {
        // A failed ad, with loadTime -1, counts as expired at once.
        return isFailed() || loadTime > 0L && System.currentTimeMillis() - loadTime > 30 * 60000L;
    }

    private boolean isFailed() {
        return loadTime == -1L;
    }

    private void markFailed() {
        loadTime = -1L;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void load() {

    }

    @Override
    public boolean release() {
        return false;
    }

    public boolean isShowable() {
        return false;
    }
}
