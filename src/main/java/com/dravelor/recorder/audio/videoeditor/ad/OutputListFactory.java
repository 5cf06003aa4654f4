/*
 * Keeps one lazily created factory, typed to OutputListAd, whose newAd delegates to the
 * overridable createOutputListAd and which reports "VideoList" as its ad type.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

public class OutputListFactory extends AdManager<OutputListAd> {

    private static OutputListFactory instance;

    /**
     * The first call creates the factory; every later call returns the same object.
     */
    public static OutputListFactory getInstance() {
        if (instance == null) {
            instance = new OutputListFactory();
        }
        return instance;
    }

    @Override
    protected OutputListAd newAd(Context context) {
        return createOutputListAd(context);
    }

    protected OutputListAd createOutputListAd(Context context) {
        return new OutputListAd(context);
    }

    @Override
    protected String getAdType() {
        return "VideoList";
    }
}
