package com.dravelor.recorder.screen.recorder.main.scene.manager;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * The scenes (result pages) shown after a recording or a live.
 */
public class SceneManager {
    /** A result page was closed without using it. */
    public static void handleResultCanceled(Context context) {
        EventReporter.reportEvent("scene", "result_canceled", null);
    }
}
