package com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

/**
 * Converts between dp and pixels on the device's screen, and finds where a view sits.
 */
public class DimensionUtils {
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** The view's top-left corner in the coordinates of the given ancestor. */
    public static Point locate(View view, View ancestor) {
        Point point = new Point();
        for (View v = view; v != ancestor && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            point.offset(v.getLeft(), v.getTop());
        }
        return point;
    }
}
