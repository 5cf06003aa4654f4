package com.dravelor.recorder.screen.recorder.utils;

import android.app.Notification;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Reports a foreground start that the system refused, with the notification that was given.
 */
public class CrashReporter {

    public static void report(int id, Notification notification, Throwable e) {
        String channel = notification == null ? null
                : android.os.Build.VERSION.SDK_INT >= 26 ? notification.getChannelId() : "";
        EventReporter.report("start_foreground_failed id:" + id + ",channel:" + channel, e);
    }
}
