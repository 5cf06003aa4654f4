/*
 * Lazily creates one shared factory whose newAd builds EditCardAd instances through the
 * overridable createEditCard hook, with "EditCard" as the ad type string.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;

public class EditCardFactory extends AdManager {

    private static EditCardFactory instance;

    /**
     * With a private constructor this is the only way to get the factory: the first call creates
     * it, and later calls return that same object.
     */
    public static EditCardFactory getInstance() {
        if (instance == null) {
            instance = new EditCardFactory();
        }
        return instance;
    }

    private EditCardFactory() {}

    @Override
    protected BaseAd newAd(Context context) {
        return createEditCard(context);
    }

    protected EditCardAd createEditCard(Context context) {
        return new EditCardAd(context);
    }

    @Override
    protected String getAdType() {
        return "EditCard";
    }
}
