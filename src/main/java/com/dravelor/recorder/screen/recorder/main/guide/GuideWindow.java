package com.dravelor.recorder.screen.recorder.main.guide;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The floating guide window laid over other apps. Nothing puts it up in this program yet, so hide()
 * and a configuration change find none to act on.
 */
public class GuideWindow {
    private static FloatingGuide current;

    public static void hide(Context context) {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        hide(null);
    }
}
