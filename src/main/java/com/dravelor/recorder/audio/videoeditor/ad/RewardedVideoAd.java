package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

/**
 * A rewarded video ad. Instances are obtained through
 * {@link RewardedVideoManager#loadRewardedVideo(Context, RewardedVideoListener)}.
 */
public class RewardedVideoAd {

    /**
     * The single listener of this ad.
     */
    RewardedVideoListener listener;
    /**
     * Set by destroy() and never reset. A destroyed ad is replaced, not reused.
     */
    private boolean destroyed;
    /**
     * Stays 0 until the first successful load, so isExpired() is false before loading.
     */
    private long loadedTime;

    RewardedVideoAd(){

    }

    /**
     * Set a listener to {@code this} ad, replacing any previous one.
     * @param l Listener
     */
    public void setListener(RewardedVideoListener l) {
        this.listener = l;
    }

    /**
     * Call this method to start loading
     */
    public void load(Context context) {
        requestAd(context);
    }

    /**
     * Release resources at loading and loaded stage.
     */
    void destroy(Context context) {
        // The listener is cleared first so no callback reaches the caller after destroy. The
        // manager slot is freed last.
        destroyed = true;
        listener = null;
        releaseResources(context);
        cancelPending();
        RewardedVideoManager.getInstance().clearIfCurrent(this);
    }

    /**
     * Get whether ad was loaded over 30 mins.
     */
    public boolean isExpired() {
        // 0x1B7740 ms is 1,800,000 ms, or 30 minutes. An ad that never loaded (loadedTime 0) never
        // expires.
        return loadedTime > 0 && System.currentTimeMillis() - loadedTime > 0x1B7740;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    private void requestAd(Context context) {
    }

    final void fallbackLoad(Context c) {
    }

    final void onAdLoaded() {
        // The timestamp is taken before notifying, so a listener calling isExpired() sees a fresh
        // ad.
        loadedTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    final void releaseResources(Context c) {
    }

    /**
     * The listener is notified first because destroy() clears it.
     */
    private void onLoadFailed(Context c, int errorCode) {
        if (listener != null) {
            listener.onAdFailed(errorCode);
        }
        destroy(c);
    }

    private void cancelPending() {
    }

    public interface RewardedVideoListener {

        void onAdLoaded();

        void onAdFailed(int errorCode);

        void onStarted();

        void onAdOpened();

        void onAdClosed();
    }
}
