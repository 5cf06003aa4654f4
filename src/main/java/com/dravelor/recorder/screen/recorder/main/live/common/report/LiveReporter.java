package com.dravelor.recorder.screen.recorder.main.live.common.report;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Share and sign-out events of the live settings screens.
 */
public class LiveReporter {

    public static void reportShareClick(String platform, String from) {
        EventReporter.reportEvent("live_details", "share_click_" + from, platform);
    }

    public static void reportLogoutClick(String platform) {
        EventReporter.reportEvent("live_details", "logout_click", platform);
    }

    public static void reportLogoutConfirm(String platform) {
        EventReporter.reportEvent("live_details", "logout_confirm", platform);
    }
}
