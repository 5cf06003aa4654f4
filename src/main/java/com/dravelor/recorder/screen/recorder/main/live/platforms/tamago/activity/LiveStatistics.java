package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.activity;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Usage events of the Tamago live screen.
 */
class LiveStatistics {

    private static void report(String action, String label) {
        EventReporter.reportEvent("live_details", action, label);
    }

    static void reportPageShow() {
        report("page_show", "Tamago");
    }

    static void reportInputStreamName() {
        report("stream_name_edit", "Tamago");
    }

    static void reportStartClick() {
        report("start_click", "Tamago");
    }

    static void reportSettingsClick() {
        report("settings_click", "Tamago");
    }

    static void reportCategoryClick() {
        report("category_click", "Tamago");
    }

    static void reportCategorySelected() {
        report("category_selected", "Tamago");
    }

    static void reportMobileNetworkDialogShow() {
        report("mobile_dialog_show", "Tamago");
    }

    static void reportMobileNetworkContinue() {
        report("mobile_dialog_continue", "Tamago");
    }

    static void reportMobileNetworkCancel() {
        report("mobile_dialog_cancel", "Tamago");
    }

    static void reportCancel(String reason) {
        report("cancel", "Tamago_" + reason);
    }

    static void reportExit(String reason) {
        report("exit", "Tamago_" + reason);
    }
}
