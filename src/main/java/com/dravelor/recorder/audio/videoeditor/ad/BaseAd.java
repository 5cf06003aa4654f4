/*
 * Pairs one NativeAdWrapper with the AdManager that made it, and tracks load time, click and
 * impression state. loadTime encodes the state: 0 means not loaded, -1 means failed or released,
 * and a positive value is read as the load time. release marks the ad failed and clears it from
 * the manager's pending slot. destroy also drops the wrapper, after which isReady is false.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;
import android.view.View;

import unnamed.NativeAdListener;

/**
 * Single native ad that expires after 30 minutes or once released.
 * */
public class BaseAd<Ad extends BaseAd> implements LoadableAd, NativeAdListener {
    private Context context;
    private AdManager manager;
    private AdListener2<Ad> listener;

    private NativeAdWrapper nativeAd;

    private View adView = null;

    private long loadTime = 0L;

    private boolean clicked;

    /**
     * The wrapper is wired to this ad at once, so its callbacks arrive here.
     */
    BaseAd(Context context, AdManager adManager, String placementId, boolean portraitAdPreferred, int layoutId, int facebookLayoutId, int adChoicePosition) {
        this.context = context;
        manager = adManager;

        nativeAd = new NativeAdWrapper(placementId, portraitAdPreferred, layoutId, facebookLayoutId, adChoicePosition);
        nativeAd.setListener(this);
    }

    @Override
    public boolean release() {
        markFailed();
        manager.releaseAd(this);
        listener = null;
        loadTime = -1L;
        return false;
    }

    public void destroy() {
        release();
        if (nativeAd != null) {
            nativeAd.setPaused(false);
            nativeAd = null;
        }
    }

    @Override
    public boolean isReady() {
        return loadTime > 0L && nativeAd != null;
    }

    @Override
    public boolean isExpired() {
        // 30*60000 is 1800000 ms. An ad with loadTime t is expired from t+1800001 ms on, and a
        // released ad is expired at once.
        return isFailed() || loadTime > 0L && System.currentTimeMillis() - loadTime > 30 * 60000L;
    }

    private boolean isFailed() {
        return loadTime == -1L;
    }

    public boolean isClicked() {
        return clicked;
    }

    @Override
    public void load() {
        nativeAd.loadAd(context);
    }

    public View getAdView() {
        return adView;
    }

    @Override
    public void onAdLoaded(View view) {

    }

    void setListener(AdListener2<Ad> listener) {
        this.listener = listener;
    }

    private void markFailed() {
        loadTime = -1L;
    }

    /**
     * Returns the view unchanged. Subclasses can override this to wrap it.
     */
    protected View wrapAdView(View adView) {
        return adView;
    }

    @Override
    public void onAdClicked() {
        clicked = true;
    }

    private boolean impressed;

    /** The ad was put on screen once. */
    public boolean isImpressed() {
        return impressed;
    }

    /**
     * Package-private: screens reach it through AdManager.onAdShown.
     */
    void setImpressed() {
        impressed = true;
    }

    /** Its view is on screen now. */
    public boolean isShowing() {
        return adView != null && adView.isShown();
    }
}
