package com.dravelor.recorder.screen.recorder.utils;

import android.content.Context;

/**
 * Marks the start of the main process in the log, with the version that starts.
 */
public class StartupUtils {

    public static void init(Context context) {
        Logger.info("StartupUtils", "main process started, version " + PackageUtils.getAppVersion(context));
    }
}
