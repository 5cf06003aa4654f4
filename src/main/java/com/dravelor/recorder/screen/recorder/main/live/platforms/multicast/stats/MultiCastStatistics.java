package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.stats;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Usage events of the multicast screens.
 */
public class MultiCastStatistics {

    private static void report(String action) {
        EventReporter.reportEvent("multicast_details", action, null);
    }

    public static void reportTitleEntered() {
        report("facebook_title_edit");
    }

    public static void reportLiveToClicked() {
        report("facebook_live_to_click");
    }

    public static void reportTwitchTitleEdited() {
        report("twitch_title_edit");
    }

    public static void reportTwitchCategoryClick() {
        report("twitch_category_click");
    }

    public static void reportTwitchCategorySelected() {
        report("twitch_category_selected");
    }

    public static void reportYoutubeTitleEdited() {
        report("youtube_title_edit");
    }

    public static void reportYoutubeDescriptionEdited() {
        report("youtube_description_edit");
    }

    public static void reportYoutubeLiveStatusClick() {
        report("youtube_live_status_click");
    }
}
