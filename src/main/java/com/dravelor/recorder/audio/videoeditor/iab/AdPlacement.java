package com.dravelor.recorder.audio.videoeditor.iab;

import android.app.Activity;

/**
 * A place in the app that offers the remove-ads purchase; BillingManager tells its listener when
 * the ads are gone.
 */
public class AdPlacement {
    public interface AdPlacementListener {
        void onAdsRemoved();
    }

    final Activity activity;
    final String name;
    final int requestId;
    final AdPlacementListener listener;

    public AdPlacement(Activity activity, String name, int requestId, AdPlacementListener listener) {
        this.activity = activity;
        this.name = name;
        this.requestId = requestId;
        this.listener = listener;
    }
}
