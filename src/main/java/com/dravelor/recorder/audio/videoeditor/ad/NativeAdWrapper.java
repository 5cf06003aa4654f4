/*
 * Builds a NativeAdLoader from placement and layout settings on the first load. It records the
 * loaded view, adjusts the icon's visibility, and passes load and click callbacks on to one
 * listener, which BaseAd sets to itself. If no listener is set, the callbacks are dropped.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravelor.recorder.audio.videoeditor.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.Analytics;
import unnamed.NativeAdListener;

/**
 * Wraps a single native ad loader and forwards its callbacks.
 * */
public class NativeAdWrapper implements NativeAdListener {
    private NativeAdListener listener;

    private NativeAdLoader nativeAd;
    // true once the ad view has been loaded
    private boolean loaded;

    // last loaded ad view
    private View adView;

    private String placementId;

    private final boolean portraitPreferred;
    private final int layoutId, facebookLayoutId, adChoicePosition;

    /**
     * These values are fixed here and reused for each loader that is built.
     */
    NativeAdWrapper(String placementId, boolean portraitAdPreferred, int layoutId, int facebookLayoutId, int adChoicePosition) {
        this.placementId = placementId;
        portraitPreferred = portraitAdPreferred;
        this.layoutId = layoutId;
        this.facebookLayoutId = facebookLayoutId;
        this.adChoicePosition = adChoicePosition;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context) {
        // A loader is made only once per wrapper. If creating it threw, nativeAd stays null and
        // the next call tries again.
        if (nativeAd != null) return;
        try {
            nativeAd = createNativeAd(context, this);
            // Reset here so that loaded refers only to this loader.
            loaded = false;
        } catch (Throwable t) {
            Analytics.logError(t);
        }
    }

    private NativeAdLoader createNativeAd(Context context, NativeAdListener listener) {
        // Layout settings reach the loader as keyed extras. Width and height both ask for wrap
        // content.
        Map<String, Object> extras = new HashMap<>();
        extras.put("adChoicePosition", adChoicePosition);
        extras.put("adWidth", ViewGroup.LayoutParams.WRAP_CONTENT);
        extras.put("adHeight", ViewGroup.LayoutParams.WRAP_CONTENT);
        extras.put("LayoutId", layoutId);
        extras.put("facebookLayoutId", facebookLayoutId);
        // Portrait preference adds two extra keys. Without it these keys are absent rather than
        // false.
        if (portraitPreferred) {
            extras.put("orientation_preference", 1);
            extras.put("adLoadCover", true);
        }
        NativeAdLoader nativeAd = new NativeAdLoader(context, placementId, extras, listener);
        nativeAd.setPlacementId(placementId);
        return nativeAd;
    }

    @Override
    public void onAdLoaded(View view) {
        loaded = true;
        adView = view;

        // hide the icon when it has no image, show it again otherwise
        View iconView = view.findViewById(R.id.admob_native_icon);
        if (iconView instanceof ImageView) {
            ImageView img = (ImageView) iconView;
            // An image counts as present if it has either a drawable or a background.
            if (img.getDrawable() != null || img.getBackground() != null) {
                if (img.getVisibility() == View.GONE) {
                    img.setVisibility(View.VISIBLE);
                }
            } else {
                img.setVisibility(View.GONE);
            }
        }

        // Forwarded after the icon adjustment, so the listener gets the adjusted view.
        if (listener != null) {
            listener.onAdLoaded(view);
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    public void setPaused(boolean paused) {

    }
}
