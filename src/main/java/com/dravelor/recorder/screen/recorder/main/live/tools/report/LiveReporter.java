/*
 * Most methods send an EventReporter event under "live_tools", with the method name as the action
 * and the argument as the label; several arguments are joined with "/". The last three methods use
 * the "live_details" category instead, pass the platform as the label unchanged, and name the
 * action with a fixed prefix.
 */
package com.dravelor.recorder.screen.recorder.main.live.tools.report;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Events of the live screens (donation, reply, share, sign-out), sent to the event reporter.
 */
public class LiveReporter {

    public static void reportDonationSwitch(boolean on) {
        EventReporter.reportEvent("live_tools", "reportDonationSwitch", String.valueOf(on));
    }

    public static void reportGoSetPayPal(String from) {
        EventReporter.reportEvent("live_tools", "reportGoSetPayPal", String.valueOf(from));
    }

    /**
     * The reward text is passed as it is; a null reward is sent as the text "null".
     */
    public static void reportMinRewardChange(String reward) {
        EventReporter.reportEvent("live_tools", "reportMinRewardChange", String.valueOf(reward));
    }

    public static void reportPaypalAccountClick() {
        EventReporter.reportEvent("live_tools", "reportPaypalAccountClick", null);
    }

    /**
     * The range is sent as decimal text; for example, 7 becomes "7".
     */
    public static void reportRankRange(int range) {
        EventReporter.reportEvent("live_tools", "reportRankRange", String.valueOf(range));
    }

    public static void reportReplyDeleted() {
        EventReporter.reportEvent("live_tools", "reportReplyDeleted", null);
    }

    public static void reportReplyEditEnter(boolean add) {
        EventReporter.reportEvent("live_tools", "reportReplyEditEnter", String.valueOf(add));
    }

    public static void reportReplySaved() {
        EventReporter.reportEvent("live_tools", "reportReplySaved", null);
    }

    public static void reportReplyStatusChanged(boolean enabled) {
        EventReporter.reportEvent("live_tools", "reportReplyStatusChanged", String.valueOf(enabled));
    }

    /**
     * The label has three parts, source/on/auto; for example, ("x", false, true) sends
     * "x/false/true".
     */
    public static void reportRewardSwitch(String from, boolean on, boolean auto) {
        EventReporter.reportEvent("live_tools", "reportRewardSwitch", String.valueOf(from) + "/" + String.valueOf(on) + "/" + String.valueOf(auto));
    }

    public static void reportTopDonationSwitch(boolean on) {
        EventReporter.reportEvent("live_tools", "reportTopDonationSwitch", String.valueOf(on));
    }

    /**
     * The action name ends with the source; for example, from "x" gives the action
     * "share_click_x". The platform is passed without String.valueOf, so a null platform stays a
     * null label.
     */
    public static void reportShareClick(String platform, String from) {
        EventReporter.reportEvent("live_details", "share_click_" + from, platform);
    }

    /**
     * The click and the confirm events share one category and label, so the two can be matched by
     * platform.
     */
    public static void reportLogoutClick(String platform) {
        EventReporter.reportEvent("live_details", "logout_click", platform);
    }

    public static void reportLogoutConfirm(String platform) {
        EventReporter.reportEvent("live_details", "logout_confirm", platform);
    }
}
