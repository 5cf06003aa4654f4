package com.dravelor.recorder.audio.videoeditor.module.share;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Counts what was shared by its kind (video with or without sound).
 */
public class ShareLauncher {

    public static void share(String target) {
        EventReporter.reportEvent("share_details", "shared", target);
    }
}
