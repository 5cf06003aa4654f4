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
