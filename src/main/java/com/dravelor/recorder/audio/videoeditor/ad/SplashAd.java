/*
 * Loads a splash ad by trying providers one at a time in a remotely configurable order. load polls
 * the next provider code from adOrder. When a provider fails, its callback records the error code
 * and polls again. Once the queue is empty, the listener gets the last code and the ad destroys
 * itself, which also clears it from SplashAdManager.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

import java.util.LinkedList;
import java.util.Queue;

import unnamed.RemoteStrings;

public class SplashAd {

    SplashAdListener listener;
    private String admobId = "YOUR_ADMOB_SPLASH_UNIT_ID";
    private String fanId = "YOUR_FAN_SPLASH_PLACEMENT_ID";
    // provider codes: 1 = AdMob, 2 = FAN
    private Queue<Integer> adOrder;
    private boolean destroyed;
    private long loadedTime;
    int errorCode;

    SplashAd() {
        // A value such as "f,a" gives the order 2 then 1. Unknown tokens are dropped, and if
        // nothing usable remains the default order 1 then 2 is used.
        String adOrderString = RemoteStrings.getString("splashOrder", null);
        if (adOrderString != null) {
            String[] split = adOrderString.split(",");
            adOrder = new LinkedList<>();
            for (String s : split) {
                if ("f".equals(s)) {
                    adOrder.add(2);
                } else if ("a".equals(s)) {
                    adOrder.add(1);
                }
            }
        }
        // Remote unit ids replace the defaults only when those keys are set.
        admobId = RemoteStrings.getString("splashAdmobID", admobId);
        fanId = RemoteStrings.getString("splashFanID", fanId);
        if (adOrder == null || adOrder.isEmpty()) {
            adOrder = new LinkedList<>();
            adOrder.add(1);
            adOrder.add(2);
        }
    }

    public void setListener(SplashAdListener l) {
        this.listener = l;
    }

    public void load(Context context) {
        loadNextProvider(context);
    }

    final void loadNextProvider(Context context) {
        // Polling removes the entry, so each provider is tried at most once per ad. An empty queue
        // reports the stored errorCode, which is 0 if no provider has failed.
        Integer type = adOrder.poll();
        if (type == null) {
            onLoadFailed(errorCode);
        } else if (type == 1) {
            loadAdmob(context);
        } else if (type == 2) {
            loadFan(context);
        } else {
            loadNextProvider(context);
        }
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        releaseResources();
        cancelPending();
        // With the queue empty, any later loadNextProvider call ends in failure instead of another
        // request.
        adOrder.clear();
        SplashAdManager.getInstance().clearIfCurrent(this);
    }

    public boolean isExpired() {
        // loadedTime stays 0 until a provider loads, so an ad that is still loading never counts
        // as expired.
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

    final void releaseResources() {
    }

    final void onAdLoaded() {
        loadedTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    private void onLoadFailed(int errorCode) {
        // The listener must be read here, before destroy clears it.
        if (listener != null) {
            listener.onAdFailed(errorCode);
        }
        destroy();
    }

    private void loadAdmob(Context context) {
    }

    private void loadFan(Context context) {
    }

    private void cancelPending() {
    }

    public interface SplashAdListener {

        void onAdLoaded();

        void onAdFailed(int errorCode);

        void onAdOpened();

        void onAdClosed();
    }
}
