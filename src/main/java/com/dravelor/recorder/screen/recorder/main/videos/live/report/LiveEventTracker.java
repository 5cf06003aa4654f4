/*
 * Static helpers that each send one event to EventReporter under the category "live_details", with
 * a fixed action and an optional label that is null when there is none. Where several values are
 * reported, they are joined with underscores into one label in the order of the method's
 * parameters. A null among them becomes the text "null" through string concatenation.
 */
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
        // The reason is passed through as given, so callers choose its wording and whether it is
        // null.
        EventReporter.reportEvent("live_details", "donate_page_failed", reason);
    }

    public static void trackDonateClick(String from) {
        // From here to trackUnsubscribeSuccess the action is the method's own camel-case name,
        // unlike the snake_case actions elsewhere.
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
        // Video "v1", channel "c9", from "feed" and live type "live" give the label
        // "v1_c9_feed_live".
        EventReporter.reportEvent("live_details", "subscribe", videoId + "_" + channelId + "_" + from + "_" + liveType);
    }

    public static void reportFeedStartClick() {
        EventReporter.reportEvent("live_details", "feed_start_click", null);
    }

    public static void trackCommentTyping(String from) {
        EventReporter.reportEvent("live_details", "comment_typing", from);
    }

    public static void trackCommentSendFailed(String from) {
        EventReporter.reportEvent("live_details", "comment_send_failed", from);
    }

    public static void trackCommentSent(String from) {
        EventReporter.reportEvent("live_details", "comment_sent", from);
    }

    public static void trackCommentDeleted() {
        EventReporter.reportEvent("live_details", "comment_deleted", null);
    }

    public static void trackCommentsLoaded() {
        EventReporter.reportEvent("live_details", "comments_loaded", null);
    }

    public static void trackPlayStart() {
        EventReporter.reportEvent("live_details", "play_start", null);
    }

    public static void trackLoadDuration(long ms) {
        // The duration goes out as a decimal string, so 1500 ms becomes "1500".
        EventReporter.reportEvent("live_details", "load_duration", String.valueOf(ms));
    }

    public static void trackPlayerError(String error) {
        EventReporter.reportEvent("live_details", "player_error", error);
    }

    public static void trackPlayerReplay(String type) {
        EventReporter.reportEvent("live_details", "player_replay", type);
    }

    public static void trackFullscreenClick() {
        EventReporter.reportEvent("live_details", "fullscreen_click", null);
    }

    public static void trackNoNetwork(String reason) {
        EventReporter.reportEvent("live_details", "no_network", reason);
    }

    public static void trackSubscribe(String videoId, String channelId, String from, boolean official) {
        // Shares the "subscribe" action with trackSubscribeEvent, but the fourth part is the
        // official flag. So the label ends in "true" or "false", where the other one ends in the
        // live type.
        EventReporter.reportEvent("live_details", "subscribe", videoId + "_" + channelId + "_" + from + "_" + official);
    }

    public static void trackShare() {
        EventReporter.reportEvent("live_details", "share", null);
    }

    public static void trackShareSuccess(String channel) {
        EventReporter.reportEvent("live_details", "share_success", channel);
    }

    public static void trackLoginPrompt(String from, String reason) {
        // From "chat" and reason "comment" give "chat_comment"; a null reason gives "chat_null".
        EventReporter.reportEvent("live_details", "login_prompt", from + "_" + reason);
    }

    public static void trackRefresh() {
        EventReporter.reportEvent("live_details", "refresh", null);
    }

    public static void trackWatchTime(String label, long ms) {
        // The label comes first and the time last: "live" and 90000 ms give "live_90000".
        EventReporter.reportEvent("live_details", "watch_time", label + "_" + ms);
    }

    public static void trackLeave(String label) {
        EventReporter.reportEvent("live_details", "leave", label);
    }
}
