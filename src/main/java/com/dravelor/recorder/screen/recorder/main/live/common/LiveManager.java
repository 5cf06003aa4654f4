package com.dravelor.recorder.screen.recorder.main.live.common;

import android.content.res.Configuration;

/**
 * Live broadcast state; its windows are laid out for the orientation of the last configuration.
 */
public class LiveManager {
    private static int orientation = Configuration.ORIENTATION_UNDEFINED;

    public static void onConfigurationChanged(Configuration newConfig) {
        orientation = newConfig.orientation;
    }
}
