package com.dravelor.recorder.screen.recorder.main.videos.edit;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Counts what edits are added, as "trim_details" events.
 */
public class VideoEditStats {

    public static void logAddedMusic() {
        EventReporter.reportEvent("trim_details", "added_music", null);
    }
}
