/*
 * Reports usage events of the multicast screens, each under the category "multicast_details". Most
 * methods build an action name from fixed text and the given platform or flag and pass it through
 * report, which sends no label. The live start, duration and failure methods call EventReporter
 * directly so that they can attach a label.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.stats;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Usage events of the multicast screens.
 */
public class MultiCastStatistics {

    /**
     * Sends the action with a null label. Use EventReporter directly when a value must go with the
     * event.
     */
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

    public static void reportShare() {
        report("share");
    }

    public static void reportLogout(String platform) {
        // The action is built from the caller's text, so the same platform spelling must be used
        // everywhere.
        report("logout_" + platform);
    }

    public static void reportCheckBoxClick(String platform, boolean checked) {
        // Builds the action from the platform and the box state, for example platform "twitch"
        // with checked true gives "twitch_check".
        report(platform + (checked ? "_check" : "_uncheck"));
    }

    public static void reportLinkChannel(String platform) {
        report("link_channel_" + platform);
    }

    public static void reportEditTitle(String platform) {
        report("edit_title_" + platform);
    }

    public static void reportSettingsClick() {
        report("settings_click");
    }

    public static void reportLiveStart(boolean youtube, boolean facebook, boolean twitch) {
        // The label joins the chosen platforms. For example, youtube and twitch give
        // "youtube,twitch", youtube alone gives "youtube," with a trailing comma, and none gives
        // an empty label.
        EventReporter.reportEvent("multicast_details", "live_start",
                (youtube ? "youtube," : "") + (facebook ? "facebook," : "") + (twitch ? "twitch" : ""));
    }

    public static void reportLiveDuration(int seconds) {
        // The duration is sent as decimal text, for example 95 gives "95".
        EventReporter.reportEvent("multicast_details", "live_duration", String.valueOf(seconds));
    }

    public static void reportPlatformFailure(String platform, String reason) {
        EventReporter.reportEvent("multicast_details", "fail_" + platform, reason);
    }

    public static void reportStreamFailure(String reason) {
        EventReporter.reportEvent("multicast_details", "stream_fail", reason);
    }

    public static void reportFetchStreamUrlFailed(String errorCode) {
        EventReporter.reportEvent("multicast_details", "stream_url_fail", errorCode);
    }

    public static void reportInvalidEndTime() {
        report("youtube_invalid_end_time");
    }
}
