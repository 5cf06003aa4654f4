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

    /** The flag marks an event to be sent at once; in the log every event is at once. */
    public static void reportEvent(String category, String action, String label, boolean immediate) {
        reportEvent(category, action, label);
    }

    public static void reportLabeledEvent(String category, String action, String label) {
        reportEvent(category, action, label);
    }

    /** An event with a measured value (a duration in ms, say), logged as "...=value". */
    public static void report(String category, String action, String label, long value) {
        Log.i(TAG, category + "/" + action + "/" + label + "=" + value);
    }

    public static void report(String category, String action, String label, boolean immediate) {
        reportEvent(category, action, label, immediate);
    }

    public static void reportEvent(String category, android.os.Bundle data) {
        Log.i(TAG, category + "/" + data);
    }

    public static void reportValue(String category, String action, String label, long value) {
        report(category, action, label, value);
    }

    public static void reportWithValue(String category, String action, String label, long value) {
        report(category, action, label, value);
    }

    /** A recording was started from the home-screen shortcut. */
    public static void reportShortcutRecord() {
        reportEvent("record_details", "record_start", "shortcut");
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
