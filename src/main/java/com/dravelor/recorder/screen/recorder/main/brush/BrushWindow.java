package com.dravelor.recorder.screen.recorder.main.brush;

import android.content.res.Configuration;

/**
 * The brush window drawn over the screen while recording; it keeps the orientation it lays
 * itself out for.
 */
public class BrushWindow {
    private static int orientation = Configuration.ORIENTATION_UNDEFINED;

    public static void onConfigurationChanged(Configuration newConfig) {
        orientation = newConfig.orientation;
    }
}
