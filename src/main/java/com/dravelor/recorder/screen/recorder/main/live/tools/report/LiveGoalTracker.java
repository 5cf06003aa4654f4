/*
 * Goal progress is kept as floats in the private "live_goal" preferences, one key per goal name.
 * resetGoal copies each goal listed in GOALS to a "saved_" key and zeroes it; restoreGoal copies
 * the saved value back. The report and track methods each send one EventReporter event under
 * "live_tools", with the method name as the action. Their label is the argument as text, or
 * several arguments joined with "/", or null when there are no arguments.
 */
package com.dravelor.recorder.screen.recorder.main.live.tools.report;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Events of the live tools (goal, robot, cover, latency, news), sent to the event reporter; and
 * the live goals' progress, which a new live starts from zero (resetGoal) unless a restarted live
 * takes it back (restoreGoal).
 */
public class LiveGoalTracker {
    /**
     * Only these two keys are saved, zeroed and restored; progress that addProgress stores under
     * any other key is left alone by resetGoal and restoreGoal.
     */
    private static final String[] GOALS = {"subscribe_progress", "donation_progress"};

    private static android.content.SharedPreferences prefs() {
        return com.dravelor.recorder.screen.recorder.DuRecorderApplication.getAppContext()
                .getSharedPreferences("live_goal", android.content.Context.MODE_PRIVATE);
    }

    /**
     * A goal that was never written reads as 0.
     */
    public static float getProgress(String goal) {
        return prefs().getFloat(goal, 0);
    }

    /**
     * Reads the current value and then writes the sum, so two calls from different threads can
     * interleave and lose one amount. apply() updates the in-memory value at once, so a following
     * getProgress sees the sum. Example: progress 3.5 plus 1.5 stores 5.0. A negative amount
     * lowers the value, and nothing clamps it.
     */
    public static void addProgress(String goal, float amount) {
        prefs().edit().putFloat(goal, getProgress(goal) + amount).apply();
    }

    /**
     * getProgress reads the stored values, not this pending editor, so each "saved_" key gets the
     * value from before the reset. Both writes land together in one apply. Example: subscribe 12
     * and donation 4.5 become saved 12 and 4.5, and both live values become 0. A second reset
     * before any restore saves the zeros and overwrites the earlier copies.
     */
    public static void resetGoal() {
        android.content.SharedPreferences.Editor editor = prefs().edit();
        for (String goal : GOALS) {
            editor.putFloat("saved_" + goal, getProgress(goal)).putFloat(goal, 0);
        }
        editor.apply();
    }

    /**
     * Replaces the live value; it does not add to it. Example: saved 12 and live 3 gives live 12.
     * The saved keys are kept, so restoring twice gives the same result. With no saved key, the
     * goal is set to 0.
     */
    public static void restoreGoal() {
        android.content.SharedPreferences.Editor editor = prefs().edit();
        for (String goal : GOALS) {
            editor.putFloat(goal, prefs().getFloat("saved_" + goal, 0));
        }
        editor.apply();
    }

    public static void reportBroadcasterLocationClick() {
        EventReporter.reportEvent("live_tools", "reportBroadcasterLocationClick", null);
    }

    public static void reportDonateInfoClick() {
        EventReporter.reportEvent("live_tools", "reportDonateInfoClick", null);
    }

    public static void reportDonateRankClick() {
        EventReporter.reportEvent("live_tools", "reportDonateRankClick", null);
    }

    public static void reportGoalClick() {
        EventReporter.reportEvent("live_tools", "reportGoalClick", null);
    }

    public static void reportMessageRobotClick() {
        EventReporter.reportEvent("live_tools", "reportMessageRobotClick", null);
    }

    public static void reportNewsNotificationClick() {
        EventReporter.reportEvent("live_tools", "reportNewsNotificationClick", null);
    }

    /**
     * Both flags are joined with "/"; for example, (true, false) sends the label "true/false".
     */
    public static void reportRotateClick(boolean broadcaster, boolean live) {
        EventReporter.reportEvent("live_tools", "reportRotateClick", String.valueOf(broadcaster) + "/" + String.valueOf(live));
    }

    public static void reportToolsClick(boolean broadcaster, boolean live) {
        EventReporter.reportEvent("live_tools", "reportToolsClick", String.valueOf(broadcaster) + "/" + String.valueOf(live));
    }

    public static void reportViewersLocationClick() {
        EventReporter.reportEvent("live_tools", "reportViewersLocationClick", null);
    }

    public static void trackAddReply() {
        EventReporter.reportEvent("live_tools", "trackAddReply", null);
    }

    public static void trackAuthorizeConfirm() {
        EventReporter.reportEvent("live_tools", "trackAuthorizeConfirm", null);
    }

    public static void trackAuthorized() {
        EventReporter.reportEvent("live_tools", "trackAuthorized", null);
    }

    public static void trackCoverCropDone() {
        EventReporter.reportEvent("live_tools", "trackCoverCropDone", null);
    }

    /**
     * The String argument resolves to String.valueOf(Object), so a null message is sent as the
     * text "null" rather than as a null label.
     */
    public static void trackCoverFailed(String message) {
        EventReporter.reportEvent("live_tools", "trackCoverFailed", String.valueOf(message));
    }

    public static void trackCoverPicked(boolean exists) {
        EventReporter.reportEvent("live_tools", "trackCoverPicked", String.valueOf(exists));
    }

    public static void trackCoverPickerClick() {
        EventReporter.reportEvent("live_tools", "trackCoverPickerClick", null);
    }

    public static void trackCoverPickerOpen() {
        EventReporter.reportEvent("live_tools", "trackCoverPickerOpen", null);
    }

    public static void trackCoverSet() {
        EventReporter.reportEvent("live_tools", "trackCoverSet", null);
    }

    public static void trackCropOpen() {
        EventReporter.reportEvent("live_tools", "trackCropOpen", null);
    }

    /**
     * The int is sent as decimal text; for example, 15 becomes "15".
     */
    public static void trackDisplayDuration(int duration) {
        EventReporter.reportEvent("live_tools", "trackDisplayDuration", String.valueOf(duration));
    }

    public static void trackDonationSoundClick() {
        EventReporter.reportEvent("live_tools", "trackDonationSoundClick", null);
    }

    public static void trackDonationSoundSelected(String option) {
        EventReporter.reportEvent("live_tools", "trackDonationSoundSelected", String.valueOf(option));
    }

    public static void trackError(String error) {
        EventReporter.reportEvent("live_tools", "trackError", String.valueOf(error));
    }

    public static void trackLatency(String latency) {
        EventReporter.reportEvent("live_tools", "trackLatency", String.valueOf(latency));
    }

    public static void trackLatencyOpen() {
        EventReporter.reportEvent("live_tools", "trackLatencyOpen", null);
    }

    /**
     * Three parts joined with "/"; for example, ("a", true, false) sends "a/true/false". A null
     * key becomes "null".
     */
    public static void trackNewsMessage(String key, boolean enabled, boolean auto) {
        EventReporter.reportEvent("live_tools", "trackNewsMessage", String.valueOf(key) + "/" + String.valueOf(enabled) + "/" + String.valueOf(auto));
    }

    public static void trackPreviewConfirm() {
        EventReporter.reportEvent("live_tools", "trackPreviewConfirm", null);
    }

    public static void trackPreviewOpen() {
        EventReporter.reportEvent("live_tools", "trackPreviewOpen", null);
    }

    public static void trackRobotEnabled(boolean enabled) {
        EventReporter.reportEvent("live_tools", "trackRobotEnabled", String.valueOf(enabled));
    }

    public static void trackShowAuthorize() {
        EventReporter.reportEvent("live_tools", "trackShowAuthorize", null);
    }

    /**
     * Same as trackNewsMessage, with a fourth part for the news flag; for example, ("a", true,
     * false, true) sends "a/true/false/true".
     */
    public static void trackSoundMessage(String key, boolean enabled, boolean auto, boolean news) {
        EventReporter.reportEvent("live_tools", "trackSoundMessage", String.valueOf(key) + "/" + String.valueOf(enabled) + "/" + String.valueOf(auto) + "/" + String.valueOf(news));
    }

    public static void trackSubscriptionSoundClick() {
        EventReporter.reportEvent("live_tools", "trackSubscriptionSoundClick", null);
    }

    public static void trackSubscriptionSoundSelected(String option) {
        EventReporter.reportEvent("live_tools", "trackSubscriptionSoundSelected", String.valueOf(option));
    }

    public static void trackToolOpen() {
        EventReporter.reportEvent("live_tools", "trackToolOpen", null);
    }

    public static void trackWelcomeSwitch(boolean on) {
        EventReporter.reportEvent("live_tools", "trackWelcomeSwitch", String.valueOf(on));
    }

    public static void trackSubscribeSwitch(boolean on) {
        EventReporter.reportEvent("live_tools", "trackSubscribeSwitch", String.valueOf(on));
    }

    public static void trackDonationSwitch(boolean on) {
        EventReporter.reportEvent("live_tools", "trackDonationSwitch", String.valueOf(on));
    }

    public static void reportStyleSelected(int position) {
        EventReporter.reportEvent("live_tools", "reportStyleSelected", String.valueOf(position));
    }

    /**
     * The long goal is sent as plain digits; for example, 100 becomes "100".
     */
    public static void reportSubscribeGoalSet(long goal) {
        EventReporter.reportEvent("live_tools", "reportSubscribeGoalSet", String.valueOf(goal));
    }

    /**
     * A float label always carries a decimal part; for example, 25f becomes "25.0".
     */
    public static void reportDonationGoalSet(float goal) {
        EventReporter.reportEvent("live_tools", "reportDonationGoalSet", String.valueOf(goal));
    }

    public static void reportPayPalGuideClick(String from) {
        EventReporter.reportEvent("live_tools", "reportPayPalGuideClick", String.valueOf(from));
    }

    /**
     * The label has three parts, source/on/auto; for example, ("x", true, false) sends
     * "x/true/false".
     */
    public static void reportSubscribeGoalSwitch(String from, boolean on, boolean auto) {
        EventReporter.reportEvent("live_tools", "reportSubscribeGoalSwitch", String.valueOf(from) + "/" + String.valueOf(on) + "/" + String.valueOf(auto));
    }

    public static void reportDonationGoalSwitch(String from, boolean on, boolean auto) {
        EventReporter.reportEvent("live_tools", "reportDonationGoalSwitch", String.valueOf(from) + "/" + String.valueOf(on) + "/" + String.valueOf(auto));
    }

    public static void reportPreviewScrolled(int position) {
        EventReporter.reportEvent("live_tools", "reportPreviewScrolled", String.valueOf(position));
    }

    /**
     * Both enable-failure events carry a null label and differ only in their action name.
     */
    public static void reportEnableFailed() {
        EventReporter.reportEvent("live_tools", "reportEnableFailed", null);
    }

    public static void reportEnableFailureOnce() {
        EventReporter.reportEvent("live_tools", "reportEnableFailureOnce", null);
    }
}
