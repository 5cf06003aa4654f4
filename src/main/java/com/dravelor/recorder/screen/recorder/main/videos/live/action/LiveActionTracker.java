/*
 * Reports live-page actions to EventReporter, all under category "live_action". Most labels join
 * the video id to a channel id or a watch time with "_": video "v1" watched for 42 s gives
 * "v1_42".
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.action;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Actions on channels (0 subscribe), sent to the event reporter.
 */
public class LiveActionTracker {
    /**
     * The label here is the channel id alone.
     */
    public static void trackAction(String action, String channelId) {
        EventReporter.reportEvent("live_action", action, channelId);
    }

    public static void trackVideoLoaded(String videoId, String channelId) {
        EventReporter.reportEvent("live_action", "video_loaded", videoId + "_" + channelId);
    }

    public static void trackSubscribed(String videoId, String channelId) {
        // A subscription is reported with action "0".
        EventReporter.reportEvent("live_action", "0", videoId + "_" + channelId);
    }

    public static void trackCommentSent(String videoId, String channelId) {
        EventReporter.reportEvent("live_action", "comment", videoId + "_" + channelId);
    }

    public static void trackWatchDuration(String videoId, long seconds) {
        EventReporter.reportEvent("live_action", "watch", videoId + "_" + seconds);
    }
}
