package com.dravelor.recorder.screen.recorder.report;

import android.content.Context;
import android.util.Log;

/**
 * The recorder's usage events and caught exceptions. The analytics service they went to is not
 * served here, so each is written to the log under the tag "EventReporter" as
 * "category/action/label".
 */
public class EventReporter {

    private static final String TAG = "EventReporter";

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void reportEvent(String category, String action, String label) {
        Log.i(TAG, category + "/" + action + "/" + label);
    }

    public static void report(String category, String action, String label) {
        reportEvent(category, action, label);
    }

    public static void logEvent(String category, String action, String label) {
        reportEvent(category, action, label);
    }

    /** A new session begins: the launcher screen was opened. */
    public static void reportSession() {
        reportEvent("session", "start", appContext == null ? null : appContext.getPackageName());
    }

    public static void reportPageShow(String pageName) {
        reportEvent("page", "show", pageName);
    }

    public static void report(String message, Throwable e) {
        Log.w(TAG, "exception: " + message, e);
    }

    public static void reportException(String message, Throwable e) {
        report(message, e);
    }

    public static void reportException(Throwable e) {
        report(null, e);
    }
}
