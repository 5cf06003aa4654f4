package com.dravelor.recorder.screen.recorder.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * The recorder's encoder settings, in the shared preferences "record_settings".
 */
public class RecordSettings {

    private static SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("record_settings", Context.MODE_PRIVATE);
    }

    /** One of {@link EncodeLevels#LEVELS}; standard (0) when none is set. */
    public static int getEncodeLevel() {
        return prefs().getInt("encode_level", EncodeLevels.LEVELS[0]);
    }

    public static void setEncodeLevel(int level) {
        prefs().edit().putInt("encode_level", level).apply();
    }
}
