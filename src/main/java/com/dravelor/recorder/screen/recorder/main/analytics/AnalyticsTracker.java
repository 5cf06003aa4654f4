/*
 * Static wrappers that turn recording, live, home-page and trimming actions into
 * EventReporter.reportEvent calls of the form (category, action, label). Several of them join
 * their values into one label with "_", and string concatenation turns a null part into "null";
 * for example, trackWatchTime("v1", true, "ch", 30) sends the label "v1_true_ch_30".
 */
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
        // No label; the event name itself is the action.
        EventReporter.reportEvent("live_details", event, null);
    }

    public static void trackSubscribeAction(boolean subscribe) {
        EventReporter.reportEvent("live_details", subscribe ? "subscribe" : "unsubscribe", null);
    }

    public static void trackSubscribeStatus(String videoId, String channelId, String liveType, boolean subscribed) {
        // For example, ("v", "c", "live", false) gives the label "v_c_live_false".
        EventReporter.reportEvent("live_details", "subscribe_status", videoId + "_" + channelId + "_" + liveType + "_" + subscribed);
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
        // Unlike trackShare, this goes under "trim_details", with the action "share".
        EventReporter.reportEvent("trim_details", "share", from);
    }

    public static void trackCommentSent(String from, boolean live) {
        EventReporter.reportEvent("live_details", "comment_sent", from + "_" + live);
    }

    public static void trackSubscribeClick(String from, boolean subscribe) {
        // Same action as trackSubscribeAction, but the label tells where the click came from.
        EventReporter.reportEvent("live_details", subscribe ? "subscribe" : "unsubscribe", from);
    }

    public static void trackSubscribeResult(String from, String videoId, String channelId, boolean official, boolean subscribed) {
        EventReporter.reportEvent("live_details", "subscribe_status", from + "_" + videoId + "_" + channelId + "_" + official + "_" + subscribed);
    }

    public static void trackWatchTime(String videoId, boolean live, String channelName, long seconds) {
        EventReporter.reportEvent("live_details", "watch_time", videoId + "_" + live + "_" + channelName + "_" + seconds);
    }

    public static void trackLeave(String from, boolean live) {
        EventReporter.reportEvent("live_details", "leave", from + "_" + live);
    }

    public static void reportLinkChannel(String platform) {
        EventReporter.reportEvent("live_details", "link_channel", platform);
    }

    public static void reportPlatformFailure(String platform, String reason) {
        // The action is built from the platform, so "twitch" gives "twitch_fail", with the reason
        // as the label.
        EventReporter.reportEvent("live_details", platform + "_fail", reason);
    }

    public static void reportStreamFailure(String type, String reason) {
        EventReporter.reportEvent("live_details", type + "_stream_fail", reason);
    }

    public static void reportLiveStart(boolean youtube, boolean facebook, boolean twitch) {
        // A comma follows only youtube and facebook: youtube with twitch gives "youtube,twitch",
        // facebook alone gives "facebook,", and none gives an empty label.
        EventReporter.reportEvent("live_details", "multicast_start",
                (youtube ? "youtube," : "") + (facebook ? "facebook," : "") + (twitch ? "twitch" : ""));
    }

    public static void reportLiveDuration(int seconds) {
        // The duration is sent as decimal text.
        EventReporter.reportEvent("live_details", "multicast_duration", String.valueOf(seconds));
    }
}
