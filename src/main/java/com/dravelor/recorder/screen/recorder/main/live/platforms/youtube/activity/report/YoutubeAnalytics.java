/*
 * Reports the YouTube create-live screen's events: each static method passes the category
 * "youtube_live", its own name as the action and an optional label to EventReporter.reportEvent.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.report;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Events of the YouTube create-live screen, sent to the event reporter.
 */
public class YoutubeAnalytics {

    public static void trackAuthBlocked() {
        EventReporter.reportEvent("youtube_live", "trackAuthBlocked", null);
    }

    public static void trackCategoryClick(String platform) {
        // String.valueOf turns a null platform into the text "null", so a label is still sent.
        EventReporter.reportEvent("youtube_live", "trackCategoryClick", String.valueOf(platform));
    }

    public static void trackSyncTipClicked() {
        EventReporter.reportEvent("youtube_live", "trackSyncTipClicked", null);
    }

    public static void trackSyncTipShown() {
        EventReporter.reportEvent("youtube_live", "trackSyncTipShown", null);
    }
}
