package com.dravelor.recorder.screen.recorder.main.live.tools;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The live tools' stored settings, in the shared preferences "live_tools".
 */
public class LiveToolsPreferences {

    /** The user id the live tools' messages are sent under; null before one is given. */
    public static String getUserId() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("live_tools", Context.MODE_PRIVATE)
                .getString("user_id", null);
    }
}
