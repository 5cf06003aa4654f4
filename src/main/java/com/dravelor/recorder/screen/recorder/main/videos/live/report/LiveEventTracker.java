package com.dravelor.recorder.screen.recorder.main.videos.live.report;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Reports of the live pages.
 */
public class LiveEventTracker {
    public static void reportTabSelected() {
        EventReporter.reportEvent("live_details", "live_tab_selected", null);
    }

    public static void reportDonateCompleted() {
        EventReporter.reportEvent("live_details", "donate_completed", null);
    }

    public static void reportDonatePageLoaded() {
        EventReporter.reportEvent("live_details", "donate_page_loaded", null);
    }

    public static void reportDonatePageLoadFailed(String reason) {
        EventReporter.reportEvent("live_details", "donate_page_failed", reason);
    }

    public static void reportFeedStartClick() {
        EventReporter.reportEvent("live_details", "feed_start_click", null);
    }
}
