/*
 * Builds the card-style native ad for the edit screen. The constructor hands BaseAd this class's
 * shared factory, an ad unit id and the card layouts. wrapAdView puts the inflated ad view inside
 * a card container and also prepares margins that a caller reads back through isFailed. isFailed
 * returns null until wrapAdView has run.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravelor.recorder.audio.videoeditor.R;

import unnamed.ActivityUtils;

public class EditCardAd extends BaseAd {
    private FrameLayout.LayoutParams layoutParam;

    EditCardAd(Context context) {
        super(context, EditCardFactory.getInstance(), "YOUR_EDIT_CARD_AD_UNIT_ID", true, R.layout.card_ad, R.layout.card_ad_fan, 1);
    }
    @Override
    protected View wrapAdView(View adView) {
        ViewGroup pullView = (ViewGroup) LayoutInflater.from(adView.getContext()).inflate(R.layout.card_ad_layout, null, false);
        int margin = ActivityUtils.dpToPx(adView.getContext(), 16.0F);
        int margin2 = ActivityUtils.dpToPx(adView.getContext(), 8.0F);
        View mediaView = adView.findViewById(R.id.admob_native_cover);
        if (mediaView != null) {
            ViewGroup.LayoutParams params = mediaView.getLayoutParams();
            // The cover width is the screen width minus 16 dp on each side: a 1080 px screen at
            // density 3 gives 1080 - 2*48 = 984 px. A layout with no cover view skips this.
            params.width = ActivityUtils.getScreenWidth(adView.getContext()) - (2 * margin);
        }
        // These params are stored, not applied to the container. They carry the same 16 dp side
        // margins plus an 8 dp bottom margin, for whoever adds the returned container to its
        // parent.
        layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.leftMargin = layoutParam.rightMargin = margin;
        layoutParam.bottomMargin = margin2;
        pullView.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return pullView;
    }

    public FrameLayout.LayoutParams isFailed(){
        return layoutParam;
    }
}
