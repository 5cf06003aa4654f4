package com.dravelor.recorder.screen.recorder.main.videos.live.report;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Reports of the live pages.
 */
public class LiveEventTracker {
    public static void reportTabSelected() {
        EventReporter.reportEvent("live_details", "live_tab_selected", null);
    }

    public static void reportFeedStartClick() {
        EventReporter.reportEvent("live_details", "feed_start_click", null);
    }
}
