package com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

/**
 * Where views sit on the screen, and dp in the screen's pixels.
 */
public class DimensionUtils {

    /** The view's top-left corner on the screen. */
    public static Point getLocationOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }

    public static Point getViewPosition(View view) {
        return getLocationOnScreen(view);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
