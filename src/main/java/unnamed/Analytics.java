/*
 * Static helpers that write events, clicks, key/value pairs, pages and errors to the Android log
 * under one tag. Several methods only forward: trackEvent and sendEvent go to the two-argument
 * logEvent, trackPage and logScreen go to logPage, and logException and reportException go to
 * logError. Records go at info level, and errors go at warning level.
 */
package unnamed;

import android.util.Log;

/**
 * Stand-in for the analytics service: events, pages and errors go to the log (tag "Analytics")
 * instead of a tracking server.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(String category) {
        Log.i(TAG, "event " + category);
    }

    public static void logEvent(String category, String action) {
        Log.i(TAG, "event " + category + "/" + action);
    }

    public static void trackEvent(String category, String action) {
        logEvent(category, action);
    }

    public static void sendEvent(String category, String action) {
        logEvent(category, action);
    }

    public static void logClick(String page, String button) {
        Log.i(TAG, "click " + page + "/" + button);
    }

    public static void logValue(String key, String value) {
        Log.i(TAG, "value " + key + "=" + value);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logPage(String page) {
        Log.i(TAG, "page " + page);
    }

    public static void trackPage(String page) {
        logPage(page);
    }

    public static void logScreen(String page) {
        logPage(page);
    }

    public static void logError(Throwable t) {
        // Passing the throwable makes Log print its stack trace along with the message.
        Log.w(TAG, "error", t);
    }

    public static void logException(Throwable t) {
        logError(t);
    }

    public static void reportException(Throwable t) {
        logError(t);
    }
}
