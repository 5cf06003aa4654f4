/*
 * Static wrappers map several method names onto android.util.Log levels: log, d and debug go to
 * debug, i and info to info, warn to warn, error and e to error. Each passes the message through
 * String.valueOf, so a null message is logged as the text "null".
 */
package com.dravelor.recorder.screen.recorder.utils;

import android.util.Log;

/**
 * The recorder's log calls, handed on to android.util.Log under the caller's tag.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * The one-argument form logs at debug level under the fixed tag "Logger".
     */
    public static void log(String msg) {
        Log.d("Logger", String.valueOf(msg));
    }
}
