/*
 * Each donation-setting action is sent to EventReporter under the "donation" category, with the
 * method's own name as the action. Boolean arguments go as the label text "true" or "false", and
 * the events without arguments pass a null label.
 */
package com.dravelor.recorder.screen.recorder.main.live.tools.report;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Events of the donation settings, sent to the event reporter.
 */
public class DonationReporter {

    public static void reportAttachToDesc(boolean on) {
        EventReporter.reportEvent("donation", "reportAttachToDesc", String.valueOf(on));
    }

    public static void reportCopyUrl() {
        EventReporter.reportEvent("donation", "reportCopyUrl", null);
    }

    public static void reportEnableDonation(boolean on) {
        EventReporter.reportEvent("donation", "reportEnableDonation", String.valueOf(on));
    }

    public static void reportMinRewardSaved() {
        EventReporter.reportEvent("donation", "reportMinRewardSaved", null);
    }

    public static void reportPaypalEditClick(boolean empty) {
        EventReporter.reportEvent("donation", "reportPaypalEditClick", String.valueOf(empty));
    }
}
