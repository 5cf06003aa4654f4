package com.dravelor.videoglitch.edit.widget;

import android.support.v7.app.AlertDialog;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.iab.BillingManager;
import com.dravelor.videoglitch.CutActivity;

/**
 * Offers the two ways to lose the watermark: watch a video ad (this video) or buy ad removal.
 */
public class WatermarkDialog {
    private final CutActivity activity;
    private AlertDialog dialog;

    public WatermarkDialog(CutActivity activity) {
        this.activity = activity;
    }

    public void show() {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.remove_watermark)
                .setPositiveButton(R.string.watch_ad, (d, which) -> activity.showWatermarkAd(true))
                .setNegativeButton(R.string.remove_ads, (d, which) ->
                        BillingManager.getInstance().purchase(activity, CutActivity.sessionId, "remove_ads"))
                .show();
    }

    /** Closes the dialog; true when it was showing. */
    public boolean dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
