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

    public static void reportCloseClick(String platform, boolean notConnected) {
        report("close_click", platform + "_" + notConnected);
    }
}
