package com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow;

import android.graphics.Point;
import android.view.View;

/**
 * Where views sit on the screen.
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
}
