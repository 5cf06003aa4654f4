package com.dravelor.recorder.screen.recorder.main.live.common.core;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Usage events of the live screens, each under the platform's name.
 */
public class LiveStatistics {

    private static void report(String action, String platform) {
        EventReporter.reportEvent("live_details", action, platform);
    }

    public static void reportStreamNameEdit(String platform) {
        report("stream_name_edit", platform);
    }

    public static void reportMobileNetworkDialogShow(String platform) {
        report("mobile_dialog_show", platform);
    }

    public static void reportMobileNetworkDialogContinue(String platform) {
        report("mobile_dialog_continue", platform);
    }

    public static void reportMobileNetworkDialogCancel(String platform) {
        report("mobile_dialog_cancel", platform);
    }

    public static void reportRetryClick(String platform) {
        report("retry_click", platform);
    }

    public static void reportStartClick(String platform) {
        report("start_click", platform);
    }

    public static void reportSettingsClick(String platform) {
        report("settings_click", platform);
    }

    public static void reportCategoryClick(String platform) {
        report("category_click", platform);
    }

    public static void reportTargetClick() {
        report("target_click", "Facebook");
    }

    public static void reportLogoutDialogShown(String platform) {
        report("logout_dialog_show", platform);
    }

    public static void reportLogoutConfirmed(String platform) {
        report("logout_confirm", platform);
    }

    public static void reportLiveResult(String platform) {
        report("result_show", platform);
    }

    public static void reportLiveUrl(String platform, String url) {
        report("result_url", platform + "_" + url);
    }

    public static void reportWatchCount(String platform, String count) {
        report("result_watch_count", platform + "_" + count);
    }

    public static void reportCommentCount(String platform, String count) {
        report("result_comment_count", platform + "_" + count);
    }

    public static void reportCloseClick(String platform, boolean notConnected) {
        report("close_click", platform + "_" + notConnected);
    }
}
