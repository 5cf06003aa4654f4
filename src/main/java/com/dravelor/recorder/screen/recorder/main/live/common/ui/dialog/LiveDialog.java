package com.dravelor.recorder.screen.recorder.main.live.common.ui.dialog;

import android.content.res.Configuration;

/**
 * Floating dialog of a live broadcast; it keeps the orientation it lays itself out for.
 */
public class LiveDialog {
    private static int orientation = Configuration.ORIENTATION_UNDEFINED;

    public static void onConfigurationChanged(Configuration newConfig) {
        orientation = newConfig.orientation;
    }
}
