/*
 * Sends the settings screen's share and logout events to LiveReporter under a fixed platform name.
 * For a share, the source label is "live" or "settings" depending on where the user tapped.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.activity;

import com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveReporter;

/**
 * Usage events of the Tamago settings screen.
 */
class TamagoSettingEvents {

    static void shareClicked(boolean fromLive) {
        LiveReporter.reportShareClick("Tamago", fromLive ? "live" : "settings");
    }

    static void logoutClicked() {
        LiveReporter.reportLogoutClick("Tamago");
    }

    static void logoutConfirmed() {
        LiveReporter.reportLogoutConfirm("Tamago");
    }
}
