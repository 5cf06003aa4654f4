/*
 * Keeps at most one pending ad of type T. It builds the ad through createAd, starts it, and
 * schedules a check two minutes later that reloads the ad if it is still not ready. A ready
 * callback for the current ad cancels that check and resets the retry count. When useDummyActivity
 * is set, no ad is made until DummyActivity.instance exists, because that activity is the context
 * passed to createAd.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

import com.dravelor.recorder.audio.videoeditor.AppConfig;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import unnamed.FeatureFlags;

/**
 * Wraps a single ad loader and retries the request when the ad is not ready in time.
 */
public abstract class AdLoader2<T extends LoadableAd> implements AdListener2<T> {
    protected T currentAd;
    private int retryCount = 0;
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentAd != null && !currentAd.isReady()) {
                // Only onAdReady resets retryCount. After 3 reloads (4 attempts in all) the ad is
                // dropped, and later loads get no retries until some ad becomes ready.
                if (retryCount >= 3) {
                    T expired = currentAd;
                    currentAd = null;
                    expired.release();
                    return;
                }
                retryCount++;

                T tmp = currentAd;
                currentAd = null;
                tmp.release();

                load();
            }
        }
    };

    private boolean firstLoad = true;

    private final boolean useDummyActivity;

    AdLoader2() {
        useDummyActivity = false;
    }

    AdLoader2(boolean useDummy) {
        useDummyActivity = useDummy;
    }

    public void load() {
        if (FeatureFlags.getBoolean("kmgJSgyY", false)) {
            return;
        }

        if (useDummyActivity && DummyActivity.instance == null) {
            // In debug builds, a missing dummy activity after the first load, outside the launch
            // cooldown, throws.
            if (!firstLoad && !DummyActivity.isCooldownActive() && AppConfig.debugMode) {
                throw new Error("NoDummy:" + getAdType());
            }
            firstLoad = false;
            setDummyFlag(true);
            return;
        }

        setDummyFlag(false);

        releaseExpiredAd();
        if (currentAd == null) {
            // The check is cancelled before it is posted, so repeated loads leave only one pending
            // check.
            MyApplication.getInstance().cancelTask(retryRunnable);
            MyApplication.getInstance().runDelayed(retryRunnable, 2 * 60 * 1000L);
            Context context = useDummyActivity ? DummyActivity.instance : MyApplication.getAppContext();
            currentAd = createAd(context, this);
            currentAd.load();
        }
    }

    public T getAd() {
        if (useDummyActivity && DummyActivity.instance == null) {
            return null;
        }

        // An expired ad is released here first, so it is never returned.
        releaseExpiredAd();
        return currentAd;
    }

    public boolean isAdReady() {
        T ad = getAd();
        return ad != null && ad.isReady();
    }

    private void releaseExpiredAd() {
        if (currentAd != null && currentAd.isExpired()) {
            T tmp = currentAd;
            currentAd = null;
            tmp.release();
        }
    }

    /**
     * Forgets the ad without releasing it, so the caller then owns it. releaseAd behaves the same
     * way.
     */
    public void clearCurrentAd(T ad) {
        if (ad == currentAd) {
            currentAd = null;
        }
    }

    public void releaseAd(T ad) {
        if (ad == currentAd) {
            currentAd = null;
        }
    }

    @Override
    public void onAdReady(T ad) {
        if (ad == currentAd) {
            retryCount = 0;
            MyApplication.getInstance().cancelTask(retryRunnable);
        }
    }

    protected abstract void setDummyFlag(boolean dummyFlag);

    protected abstract T createAd(Context context, AdListener2<T> adListener);

    protected abstract String getAdType();
}
