package com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow;

import android.content.Context;

/**
 * Converts dp to pixels on the device's screen.
 */
public class DimensionUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
