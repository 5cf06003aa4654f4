/*
 * Holds one lazily created factory that builds ResultCardAd instances through the overridable
 * createResultCard hook, with "ResultCard" as the ad type.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

public class ResultCardFactory extends AdManager {

    private static ResultCardFactory instance;

    /**
     * With a private constructor this is the only way to get the factory; later calls return the
     * same object.
     */
    public static ResultCardFactory getInstance() {
        if (instance == null) {
            instance = new ResultCardFactory();
        }
        return instance;
    }

    private ResultCardFactory() {}

    @Override
    protected BaseAd newAd(Context context) {
        return createResultCard(context);
    }

    protected ResultCardAd createResultCard(Context context) {
        return new ResultCardAd(context);
    }

    @Override
    protected String getAdType() {
        return "ResultCard";
    }
}
