/*
 * Holds at most one splash ad, reusing it across loadSplashAd calls until it is destroyed or
 * expired, and lets a caller show it on demand.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

public class SplashAdManager {

    private static SplashAdManager instance;
    private SplashAd current;

    public static SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }
        return instance;
    }

    public SplashAd loadSplashAd(Context context, SplashAd.SplashAdListener listener) {
        // A live, unexpired ad only gets the new listener; no second load starts.
        if (current != null && !current.isDestroyed()) {
            if (!current.isExpired()) {
                current.setListener(listener);
                return current;
            }
            current.destroy();
        }
        current = new SplashAd();
        current.setListener(listener);
        current.load(context);
        return current;
    }

    public boolean showIfReady() {
        if (current != null){
            // An expired ad is destroyed, which clears current, and false is returned without a
            // new load. The caller must call loadSplashAd again.
            if(current.isExpired()){
                current.destroy();
            }else if(current.isReady()){
                current.show();
                return true;
            }
        }
        return false;
    }

    void clearIfCurrent(SplashAd ad) {
        if (current == ad) {
            current = null;
        }
    }
}
