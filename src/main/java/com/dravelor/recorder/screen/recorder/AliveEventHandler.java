package com.dravelor.recorder.screen.recorder;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Reports that the app is alive, at most once every twelve hours: on the half-day alarm and on
 * each broadcast DuReceiver gets. register() arms it once the app has started.
 */
public class AliveEventHandler {
    static final long INTERVAL_MS = 12 * 60 * 60 * 1000L;
    private static boolean registered;

    public static void register() {
        registered = true;
    }

    public static void handle() {
        Context context = DuRecorderApplication.getAppContext();
        if (!registered || context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("alive_event", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (now - prefs.getLong("last_report", 0L) < INTERVAL_MS) {
            return;
        }
        prefs.edit().putLong("last_report", now).apply();
        EventReporter.reportEvent("category_base", "alive", null);
    }
}
