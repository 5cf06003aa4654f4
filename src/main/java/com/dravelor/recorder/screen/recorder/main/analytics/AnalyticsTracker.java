package com.dravelor.recorder.screen.recorder.main.analytics;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Reports where recordings are started and stopped from, and which home-page entries are used.
 */
public class AnalyticsTracker {
    public static void onRecordStart(String from) {
        EventReporter.reportEvent("record_details", "start_from", from);
    }

    public static void onRecordStop(String from) {
        EventReporter.reportEvent("record_details", "stop_from", from);
    }

    public static void trackEvent(String event) {
        EventReporter.reportEvent("live_details", event, null);
    }

    public static void report(String entry) {
        EventReporter.reportEvent("home_details", "entry", entry);
    }

    public static void trackCut(String from) {
        EventReporter.reportEvent("record_details", "cut", from);
    }

    public static void trackShare(String from) {
        EventReporter.reportEvent("record_details", "share", from);
    }

    public static void trackEditResult(String from) {
        EventReporter.reportEvent("trim_details", "share", from);
    }

    public static void reportLinkChannel(String platform) {
        EventReporter.reportEvent("live_details", "link_channel", platform);
    }

    public static void reportPlatformFailure(String platform, String reason) {
        EventReporter.reportEvent("live_details", platform + "_fail", reason);
    }

    public static void reportStreamFailure(String type, String reason) {
        EventReporter.reportEvent("live_details", type + "_stream_fail", reason);
    }

    public static void reportLiveStart(boolean youtube, boolean facebook, boolean twitch) {
        EventReporter.reportEvent("live_details", "multicast_start",
                (youtube ? "youtube," : "") + (facebook ? "facebook," : "") + (twitch ? "twitch" : ""));
    }

    public static void reportLiveDuration(int seconds) {
        EventReporter.reportEvent("live_details", "multicast_duration", String.valueOf(seconds));
    }
}
