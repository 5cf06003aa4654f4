/*
 * Stores the last share time in private preferences, keyed by result type and activity name, so
 * both share kinds keep separate histories for the same app.
 */
package com.dravelor.recorder.audio.videoeditor.module.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

/**
 * When each share activity was last used, per result type (0 video, 4 GIF).
 */
public class ShareStats {

    private static SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("share_stats", Context.MODE_PRIVATE);
    }

    public static long getLastShareTime(String activityName, int type) {
        // The key joins type and name, so type 4 and activity A reads "4_A". A target never used
        // gives 0, which ShareTarget sorts after every target that has been used.
        return prefs().getLong(type + "_" + activityName, 0L);
    }

    public static void recordShare(String activityName, int type, long time) {
        // apply writes to disk in the background, and later reads still see the new value at once.
        prefs().edit().putLong(type + "_" + activityName, time).apply();
    }
}
