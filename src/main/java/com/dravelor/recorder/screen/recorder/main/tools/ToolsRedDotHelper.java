package com.dravelor.recorder.screen.recorder.main.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The red dot on the tools tab: shown until the tools tab has been opened once.
 */
public class ToolsRedDotHelper {
    private static SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("tools_red_dot", Context.MODE_PRIVATE);
    }

    public static boolean shouldShowDot() {
        return !prefs().getBoolean("seen", false);
    }

    public static void markDotSeen() {
        prefs().edit().putBoolean("seen", true).apply();
    }
}
