/*
 * Keeps two one-shot flags in the "live_config" shared preferences. Each flag reads true until its
 * clear method stores false, and nothing here sets it back.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The "new" dots on the create-live screen's settings and tools buttons: shown until opened once.
 */
public class DotState {

    /**
     * Opens the preferences from the application context on every call, so these static methods
     * need no Context passed in.
     */
    private static SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("live_config", Context.MODE_PRIVATE);
    }

    public static boolean isSettingsDotShown() {
        return prefs().getBoolean("settings_dot", true);
    }

    public static void clearSettingsDot() {
        // apply() writes to disk in the background, but the in-memory value reads false at once.
        prefs().edit().putBoolean("settings_dot", false).apply();
    }

    public static boolean isToolDotShown() {
        return prefs().getBoolean("tool_dot", true);
    }

    public static void clearToolDot() {
        prefs().edit().putBoolean("tool_dot", false).apply();
    }
}
