package com.dravelor.recorder.audio.videoeditor.module.rate;

import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.screen.recorder.config.AppSettings;

/**
 * Decides when the rating dialog (DuRateActivity) comes up. Each showing adds 1 to the stored
 * rate count and a rating adds 3, so the dialog comes at most three times, and never after the
 * user rated.
 */
public class RateHelper {

    /** Opens the dialog while the count is below 3; true when it was opened. */
    public static boolean showIfNeeded(Context context) {
        if (AppSettings.getRateCount() >= 3) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.dravelor.recorder.audio.videoeditor.module.rate.DuRateActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        AppSettings.setRateCount(AppSettings.getRateCount() + 1);
        return true;
    }
}
