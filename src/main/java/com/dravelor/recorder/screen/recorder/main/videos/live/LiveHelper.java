package com.dravelor.recorder.screen.recorder.main.videos.live;

import android.content.Context;
import android.os.Build;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * Live broadcasting needs screen capture, which starts with Lollipop. setShowLiveTip stores
 * whether the live tab's tip is still to be shown.
 */
public class LiveHelper {
    public static boolean isLiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void setShowLiveTip(boolean show) {
        DuRecorderApplication.getAppContext().getSharedPreferences("live", Context.MODE_PRIVATE)
                .edit().putBoolean("show_live_tip", show).apply();
    }
}
