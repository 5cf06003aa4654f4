package com.dravelor.recorder.screen.recorder.main.scene.manager;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * The scenes (result and share pages) shown after a recording or a live.
 */
public class SceneManager {
    /** A result page was closed without using it. */
    public static void handleResultCanceled(Context context) {
        EventReporter.reportEvent("scene", "result_canceled", null);
    }

    /** Remembers the app the user last shared to. */
    public static void setLastSharedPackage(Context context, String packageName) {
        context.getSharedPreferences("scene_share", Context.MODE_PRIVATE).edit()
                .putString("last_shared_package", packageName).apply();
    }
}
