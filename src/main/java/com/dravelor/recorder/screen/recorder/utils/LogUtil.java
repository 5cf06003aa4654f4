/*
 * Hands a debug message to android.util.Log under the caller's tag.
 */
package com.dravelor.recorder.screen.recorder.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
