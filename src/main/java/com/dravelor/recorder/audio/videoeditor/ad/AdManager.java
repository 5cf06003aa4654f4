/*
 * Extends the raw loader to build BaseAd subclasses through newAd, and keeps the latest ready ad
 * in currentAd2, separate from the pending one. onAdReady hands the ad to setCurrentAd. That stops
 * the retry check, destroys the ad held before, and notifies each registered listener in the order
 * they were added.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

import java.util.LinkedList;

public abstract class AdManager<Ad extends BaseAd> extends AdLoader2 {
    private Ad currentAd2;

    private LinkedList<AdListener2<Ad>> listeners = new LinkedList<>();

    @Override
    protected void setDummyFlag(boolean dummyFlag) {
    }

    @Override
    protected LoadableAd createAd(Context context, AdListener2 adListener) {
        return createAndInit(context, adListener);
    }

    @Override
    public void onAdReady(LoadableAd ad) {
        Ad n = (Ad) ad;
        setCurrentAd(n);
    }

    public void setCurrentAd(Ad ad) {
        super.onAdReady(ad);
        if (currentAd2 != null) {
            currentAd2.destroy();
        }

        currentAd2 = ad;
        for (AdListener2<Ad> listener : listeners) {
            listener.onAdReady(ad);
        }
    }

    protected final Ad createAndInit(Context context, AdListener2<Ad> adListener) {
        Ad ad = newAd(context);
        ad.setListener(adListener);
        return ad;
    }

    protected abstract Ad newAd(Context context);

    @Override
    public boolean isAdReady() {
        // A held ad counts without any expiry check. Call releaseExpiredAd first to drop an
        // expired one.
        return super.isAdReady() || currentAd2 != null;
    }

    public Ad releaseExpiredAd() {
        if (currentAd2 != null && currentAd2.isExpired()) {
            currentAd2.destroy();
            currentAd2 = null;
        }
        return currentAd2;
    }

    public void clearAd(Ad ad) {
        if (currentAd == ad) {
            currentAd = null;
        }
    }

    public void addListener(AdListener2<Ad> listener) {
        listeners.add(listener);
    }

    public void removeListener(AdListener2<Ad> listener) {
        listeners.remove(listener);
    }

    /** A screen showed the ad. */
    public void onAdShown(BaseAd ad) {
        // setImpressed is package-private, so screens mark impressions through this method.
        ad.setImpressed();
    }
}
