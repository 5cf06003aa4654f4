package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.report;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Channel switch events, sent to the event reporter.
 */
public class ChannelSwitchTracker {

    public static void trackSuccess() {
        EventReporter.reportEvent("youtube_live", "trackSuccess", null);
    }
}
