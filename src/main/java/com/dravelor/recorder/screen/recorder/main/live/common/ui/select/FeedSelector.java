package com.dravelor.recorder.screen.recorder.main.live.common.ui.select;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Entry to choosing a live platform. The platform screens come with the live features, so start()
 * only reports where it was asked from.
 */
public class FeedSelector {
    public static void start(Context context, String from) {
        EventReporter.reportEvent("live_details", "feed_select", from);
    }
}
