/*
 * Reports gift events in the same way: the category "youtube_live", the method name as the action,
 * and a label only for a shown gift.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.report;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Gift events of the YouTube live settings, sent to the event reporter.
 */
public class YoutubeLiveTracker {

    public static void trackGiftClick() {
        EventReporter.reportEvent("youtube_live", "trackGiftClick", null);
    }

    public static void trackGiftLoadFailed() {
        EventReporter.reportEvent("youtube_live", "trackGiftLoadFailed", null);
    }

    public static void trackGiftShow(String url, String giftId) {
        // The label joins both values with a slash, and a null part becomes "null"; for example, a
        // null url and gift id 12 give "null/12".
        EventReporter.reportEvent("youtube_live", "trackGiftShow", String.valueOf(url) + "/" + String.valueOf(giftId));
    }
}
