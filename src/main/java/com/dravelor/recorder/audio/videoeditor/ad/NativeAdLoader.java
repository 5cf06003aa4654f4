/*
 * The constructor stores the context, id, extras and listener, then sends the request at once.
 * load builds an AdLoader whose native-ad callback wraps the ad in a new ad view through bind and
 * passes it to onAdLoaded, and whose ad listener forwards clicks to onAdClicked. The extras supply
 * the AdChoices corner and the layout to inflate.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.Map;

import unnamed.NativeAdListener;

/**
 * Loads one native ad for a placement as soon as it is created. A loaded ad is put into the
 * layout named by the "LayoutId" extra, and that view goes to the listener.
 */
public class NativeAdLoader {
    private final Context context;
    private final Map<String, Object> extras;
    private final NativeAdListener listener;
    private String placementId;

    public NativeAdLoader(Context context, String placementId, Map<String, Object> extras, NativeAdListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.extras = extras;
        this.listener = listener;
        load();
    }

    /**
     * Only the field changes; the request the constructor already sent keeps the id it was built
     * with.
     */
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    private void load() {
        Object position = extras.get("adChoicePosition");
        new AdLoader.Builder(context, placementId)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        listener.onAdLoaded(bind(ad));
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(position instanceof Integer ? (Integer) position : NativeAdOptions.ADCHOICES_TOP_RIGHT)
                        .build())
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        listener.onAdClicked();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    private View bind(UnifiedNativeAd ad) {
        UnifiedNativeAdView adView = new UnifiedNativeAdView(context);
        // The "LayoutId" extra must hold an Integer layout resource. It is inflated with adView as
        // parent for its layout parameters but not attached, then added as the ad view's child.
        adView.addView(LayoutInflater.from(context).inflate((Integer) extras.get("LayoutId"), adView, false));
        adView.setNativeAd(ad);
        return adView;
    }
}
