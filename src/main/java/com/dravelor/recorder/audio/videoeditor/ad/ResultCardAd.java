/*
 * Builds the card-style native ad for the result screen the same way as the edit card, except that
 * a remote boolean picks the sizing. Full-screen results get 16 dp side margins and a screen-wide
 * cover. Otherwise the margins are 21 dp and the cover fits the result dialog width. wrapAdView
 * fills the margins that isFailed returns, so isFailed gives null until then.
 */
package com.dravelor.recorder.audio.videoeditor.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravelor.recorder.audio.videoeditor.R;

import unnamed.ActivityUtils;
import unnamed.RemoteConfig;

public class ResultCardAd extends BaseAd {

    private FrameLayout.LayoutParams layoutParam;
    ResultCardAd(Context context) {
        super(context, ResultCardFactory.getInstance(), "YOUR_RESULT_CARD_AD_UNIT_ID", true, R.layout.card_ad, R.layout.card_ad_fan, 1);
    }

    @Override
    protected View wrapAdView(View adView) {
        ViewGroup pullView = (ViewGroup) LayoutInflater.from(adView.getContext()).inflate(R.layout.card_ad_layout, null, false);
        int margin;
        // The flag is read on each wrap, so a changed remote value affects the next ad built.
        boolean isFullScreenRecord = RemoteConfig.getBoolean("isFullScreenRecordResult");
        if (isFullScreenRecord){
            margin = ActivityUtils.dpToPx(adView.getContext(), 16.0F);
        }else{
            margin = ActivityUtils.dpToPx(adView.getContext(), 21.0F);
        }

        int margin2 = ActivityUtils.dpToPx(adView.getContext(), 8.0F);
        View mediaView = adView.findViewById(R.id.admob_native_cover);
        if (mediaView != null) {
            ViewGroup.LayoutParams params = mediaView.getLayoutParams();
            if(isFullScreenRecord){
                params.width = ActivityUtils.getScreenWidth(adView.getContext()) - (2 * margin);
            }else{
                // margin << 1 doubles the margin: a 900 px dialog with 21 dp at density 2 (42 px)
                // gives a cover 900 - 84 = 816 px wide.
                params.width = adView.getContext().getResources().getDimensionPixelOffset(R.dimen.result_dialog_width)
                        - (margin << 1);
            }
        }
        // These params are not applied to the container; they are kept for the caller of isFailed.
        layoutParam =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.leftMargin = layoutParam.rightMargin = margin;
        layoutParam.bottomMargin = margin2;
        pullView.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return pullView;
    }

    public FrameLayout.LayoutParams isFailed(){
        return layoutParam;
    }

}
