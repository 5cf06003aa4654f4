package com.dravelor.recorder.screen.recorder.config;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.utils.Logger;

/**
 * Tracking setup of the main process. The stats service behind it is not served here, so events
 * stay with EventReporter; this notes in the log that tracking started.
 */
public class TrackingConfig {

    public static void init(Context context) {
        Logger.info("TrackingConfig", "tracking started for " + context.getPackageName());
    }
}
