package com.dravelor.recorder.firelytics;

import android.util.Log;

/**
 * Where the analytics client reports its own errors: the log.
 */
public class FireEventCrashlytics {
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
