/*
 * Turns screen events into reporter calls: each method passes a category, an event name and a
 * label to EventReporter.reportEvent. The first group uses category "live" with the method's own
 * name as the event and joins its arguments with "/". The second group goes through report() under
 * "live_details" with short event names and joins with "_". Null arguments joined into a label
 * show up as the text "null", since String.valueOf and string concatenation both render null that
 * way.
 */
package com.dravelor.recorder.screen.recorder.main.live.common.report;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Events of the live screens, sent to the event reporter.
 */
public class LiveStatistics {

    public static void onChooseChannel() {
        // Events without arguments send a null label rather than an empty one.
        EventReporter.reportEvent("live", "onChooseChannel", null);
    }

    public static void onLogout(String platform) {
        // String.valueOf turns a null platform into "null", so the label is never null here.
        EventReporter.reportEvent("live", "onLogout", String.valueOf(platform));
    }

    public static void onLogoutConfirm(String platform) {
        EventReporter.reportEvent("live", "onLogoutConfirm", String.valueOf(platform));
    }

    public static void onShareClick(String platform, String from) {
        // Platform "p" and from "f" give the label "p/f".
        EventReporter.reportEvent("live", "onShareClick", String.valueOf(platform) + "/" + String.valueOf(from));
    }

    public static void reportAccountsPermissionDenied() {
        EventReporter.reportEvent("live", "reportAccountsPermissionDenied", null);
    }

    public static void reportAccountsPermissionGranted() {
        EventReporter.reportEvent("live", "reportAccountsPermissionGranted", null);
    }

    public static void reportAccountsPermissionRequest() {
        EventReporter.reportEvent("live", "reportAccountsPermissionRequest", null);
    }

    public static void reportCommentCount(String platform, String count) {
        // The count arrives as text and is passed through unchanged.
        EventReporter.reportEvent("live", "reportCommentCount", String.valueOf(platform) + "/" + String.valueOf(count));
    }

    public static void reportEditOftenPlay() {
        EventReporter.reportEvent("live", "reportEditOftenPlay", null);
    }

    public static void reportEmailChanged() {
        EventReporter.reportEvent("live", "reportEmailChanged", null);
    }

    public static void reportFailure(String reason) {
        EventReporter.reportEvent("live", "reportFailure", String.valueOf(reason));
    }

    public static void reportGiftShown(String account, String count) {
        EventReporter.reportEvent("live", "reportGiftShown", String.valueOf(account) + "/" + String.valueOf(count));
    }

    public static void reportGiftWithdrawClick(String account, String count) {
        EventReporter.reportEvent("live", "reportGiftWithdrawClick", String.valueOf(account) + "/" + String.valueOf(count));
    }

    public static void reportGuideApplyClick() {
        EventReporter.reportEvent("live", "reportGuideApplyClick", null);
    }

    public static void reportNotesChanged() {
        EventReporter.reportEvent("live", "reportNotesChanged", null);
    }

    public static void reportOfflineAccess(boolean first) {
        // The flag becomes "true" or "false".
        EventReporter.reportEvent("live", "reportOfflineAccess", String.valueOf(first));
    }

    public static void reportOfflineAccessError(boolean first, String msg) {
        // E.g. first false and msg "timeout" give "false/timeout".
        EventReporter.reportEvent("live", "reportOfflineAccessError", String.valueOf(first) + "/" + String.valueOf(msg));
    }

    public static void reportPlayUrl(String platform, String url) {
        // The URL goes into the label whole, after the platform and "/".
        EventReporter.reportEvent("live", "reportPlayUrl", String.valueOf(platform) + "/" + String.valueOf(url));
    }

    public static void reportResubmitAfterReject() {
        EventReporter.reportEvent("live", "reportResubmitAfterReject", null);
    }

    public static void reportResubmitWhileChecking() {
        EventReporter.reportEvent("live", "reportResubmitWhileChecking", null);
    }

    public static void reportResultPageShown(String platform) {
        EventReporter.reportEvent("live", "reportResultPageShown", String.valueOf(platform));
    }

    public static void reportSubmitClick() {
        EventReporter.reportEvent("live", "reportSubmitClick", null);
    }

    public static void reportVipRequestSuccess() {
        EventReporter.reportEvent("live", "reportVipRequestSuccess", null);
    }

    public static void reportVipRequirementFailed(String type) {
        EventReporter.reportEvent("live", "reportVipRequirementFailed", String.valueOf(type));
    }

    public static void reportWatchCount(String platform, String count) {
        EventReporter.reportEvent("live", "reportWatchCount", String.valueOf(platform) + "/" + String.valueOf(count));
    }

    public static void reportWebLoginError(String msg) {
        EventReporter.reportEvent("live", "reportWebLoginError", String.valueOf(msg));
    }

    public static void trackActivityResult() {
        EventReporter.reportEvent("live", "trackActivityResult", null);
    }

    public static void trackDescEdit(String platform) {
        EventReporter.reportEvent("live", "trackDescEdit", String.valueOf(platform));
    }

    public static void trackExit(String platform, boolean idle) {
        // An idle exit on platform "p" gives "p/true".
        EventReporter.reportEvent("live", "trackExit", String.valueOf(platform) + "/" + String.valueOf(idle));
    }

    public static void trackNetworkCancel(String platform) {
        EventReporter.reportEvent("live", "trackNetworkCancel", String.valueOf(platform));
    }

    public static void trackNetworkConfirm(String platform) {
        EventReporter.reportEvent("live", "trackNetworkConfirm", String.valueOf(platform));
    }

    public static void trackNetworkDialog(String platform) {
        EventReporter.reportEvent("live", "trackNetworkDialog", String.valueOf(platform));
    }

    public static void trackSettingsOpen(String platform) {
        EventReporter.reportEvent("live", "trackSettingsOpen", String.valueOf(platform));
    }

    public static void trackStartBlocked(String platform) {
        EventReporter.reportEvent("live", "trackStartBlocked", String.valueOf(platform));
    }

    public static void trackStartLive(String platform) {
        EventReporter.reportEvent("live", "trackStartLive", String.valueOf(platform));
    }

    public static void trackTargetOpen() {
        EventReporter.reportEvent("live", "trackTargetOpen", null);
    }

    public static void trackTitleEdit(String platform) {
        EventReporter.reportEvent("live", "trackTitleEdit", String.valueOf(platform));
    }

    public static void trackVipStatus(String status) {
        EventReporter.reportEvent("live", "trackVipStatus", String.valueOf(status));
    }

    public static void reportGoalClick(int type, String value) {
        // Plain concatenation behaves like String.valueOf here: type 1 and value null give
        // "1/null".
        EventReporter.reportEvent("live", "reportGoalClick", type + "/" + value);
    }

    private static void report(String action, String platform) {
        // Shared path of the details group; unlike the first group, the label is passed as given,
        // so a null platform stays null.
        EventReporter.reportEvent("live_details", action, platform);
    }

    public static void reportStreamNameEdit(String platform) {
        // Same event name as reportInputStreamName, which sends a fixed platform label instead of
        // an argument.
        report("stream_name_edit", platform);
    }

    public static void reportMobileNetworkDialogShow(String platform) {
        // These three share their action names with the no-argument mobile-dialog methods below,
        // so events from both arrive under one name and differ only in label.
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
        // Overloaded by reportStartClick(), which fixes the label; the argument count picks where
        // the label comes from.
        report("start_click", platform);
    }

    public static void reportSettingsClick(String platform) {
        report("settings_click", platform);
    }

    public static void reportCategoryClick(String platform) {
        report("category_click", platform);
    }

    public static void reportTargetClick() {
        // The label is fixed, so this event always names one platform.
        report("target_click", "Facebook");
    }

    public static void reportLogoutDialogShown(String platform) {
        report("logout_dialog_show", platform);
    }

    public static void reportLogoutConfirmed(String platform) {
        report("logout_confirm", platform);
    }

    public static void reportLiveResult(String platform) {
        // Event name result_show, distinct from reportResultPageShown in the first group.
        report("result_show", platform);
    }

    public static void reportLiveUrl(String platform, String url) {
        // Joined with "_": platform "p" and url "u" give "p_u".
        report("result_url", platform + "_" + url);
    }

    public static void reportCloseClick(String platform, boolean notConnected) {
        // The flag is appended as text, e.g. "p_true" when not connected.
        report("close_click", platform + "_" + notConnected);
    }

    public static void reportPageShow() {
        // This and the following no-argument methods all send one fixed platform label.
        report("page_show", "Tamago");
    }

    public static void reportInputStreamName() {
        // Shares its event name with reportStreamNameEdit(String).
        report("stream_name_edit", "Tamago");
    }

    public static void reportStartClick() {
        report("start_click", "Tamago");
    }

    public static void reportSettingsClick() {
        report("settings_click", "Tamago");
    }

    public static void reportCategoryClick() {
        report("category_click", "Tamago");
    }

    public static void reportCategorySelected() {
        // The only event name here with no platform-taking counterpart above.
        report("category_selected", "Tamago");
    }

    public static void reportMobileNetworkDialogShow() {
        report("mobile_dialog_show", "Tamago");
    }

    public static void reportMobileNetworkContinue() {
        // Same event name as reportMobileNetworkDialogContinue(String).
        report("mobile_dialog_continue", "Tamago");
    }

    public static void reportMobileNetworkCancel() {
        report("mobile_dialog_cancel", "Tamago");
    }

    public static void reportCancel(String reason) {
        // The reason follows the fixed label and "_", e.g. "back" gives a label ending in "_back".
        report("cancel", "Tamago_" + reason);
    }

    public static void reportExit(String reason) {
        // Built like the cancel label, under the event name exit.
        report("exit", "Tamago_" + reason);
    }
}
