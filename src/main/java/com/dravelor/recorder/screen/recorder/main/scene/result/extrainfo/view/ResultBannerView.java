/*
 * Keeps the AppRecommend it was made with, returns it through getExtraInfoData, and turns a tap on
 * the view into an onHandled call that receives the view itself.
 */
package com.dravelor.recorder.screen.recorder.main.scene.result.extrainfo.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.dravelor.recorder.screen.recorder.main.scene.result.extrainfo.data.AppRecommend;

/**
 * A result page's recommendation banner; a tap hands it to the listener.
 */
public class ResultBannerView extends FrameLayout {

    public interface OnHandledListener {
        void onHandled(ResultBannerView resultBanner);
    }

    private final AppRecommend data;

    public ResultBannerView(Context context, AppRecommend data) {
        super(context);
        this.data = data;
    }

    public AppRecommend getExtraInfoData() {
        return data;
    }

    public void setOnHandledListener(OnHandledListener listener) {
        // Each call replaces the view's click listener. The lambda passes this, so the receiver
        // can read getExtraInfoData.
        setOnClickListener(v -> listener.onHandled(this));
    }
}
