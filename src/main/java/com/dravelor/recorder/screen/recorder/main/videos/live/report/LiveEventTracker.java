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

    public static void trackDonateClick(String from) {
        EventReporter.reportEvent("live_details", "trackDonateClick", from);
    }

    public static void trackSubscribeClick(String from) {
        EventReporter.reportEvent("live_details", "trackSubscribeClick", from);
    }

    public static void trackUnsubscribeClick(String from) {
        EventReporter.reportEvent("live_details", "trackUnsubscribeClick", from);
    }

    public static void trackSubscribeFailed() {
        EventReporter.reportEvent("live_details", "trackSubscribeFailed", null);
    }

    public static void trackSubscribeSuccess() {
        EventReporter.reportEvent("live_details", "trackSubscribeSuccess", null);
    }

    public static void trackUnsubscribeFailed() {
        EventReporter.reportEvent("live_details", "trackUnsubscribeFailed", null);
    }

    public static void trackUnsubscribeSuccess() {
        EventReporter.reportEvent("live_details", "trackUnsubscribeSuccess", null);
    }

    public static void trackSubscribeEvent(String videoId, String channelId, String from, String liveType) {
        EventReporter.reportEvent("live_details", "subscribe", videoId + "_" + channelId + "_" + from + "_" + liveType);
    }

    public static void reportFeedStartClick() {
        EventReporter.reportEvent("live_details", "feed_start_click", null);
    }
}
