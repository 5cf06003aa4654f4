package com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.config;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen orientation the floating windows are laid out for. hide() takes the floating window off
 * the screen.
 */
public class FloatingWindowConfig {
    private static int orientation = Configuration.ORIENTATION_UNDEFINED;

    public static void onConfigurationChanged(Configuration newConfig) {
        orientation = newConfig.orientation;
    }

    public static void hide(Context context) {
        com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.FloatingWindowManager
                .getInstance(context).hide();
    }
}
