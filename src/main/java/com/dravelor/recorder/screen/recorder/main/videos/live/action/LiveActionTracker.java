package com.dravelor.recorder.screen.recorder.main.videos.live.action;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Actions on channels (0 subscribe), sent to the event reporter.
 */
public class LiveActionTracker {
    public static void trackAction(String action, String channelId) {
        EventReporter.reportEvent("live_action", action, channelId);
    }
}
