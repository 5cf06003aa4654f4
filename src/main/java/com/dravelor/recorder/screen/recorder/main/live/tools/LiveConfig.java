/*
 * Each accessor maps to one key of the "live_config" preferences through typed get and put
 * helpers. The getters pass the default used when a key was never written, and the setters commit
 * with apply(). The category URL is built on the API URL, and the PayPal account is read from
 * LiveToolsConfig's store. Some setters write more than one key: setVipStatus also starts the
 * rejection wait, and the moderator setters keep related flags in step.
 */
package com.dravelor.recorder.screen.recorder.main.live.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.audio.videoeditor.live.api.core.model.category.ChannelResult.ChannelInfo;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.google.gson.Gson;

/**
 * Settings and one-time flags of the live features, in the shared preferences "live_config":
 * the live server's address, the signed-in live account, the VIP request, the message robot and
 * the news notification, and which guides were shown.
 */
public class LiveConfig {

    /** Days a rejected VIP request waits before it may be sent again. */
    private static final long VIP_REJECT_WAIT = 7L * 24 * 60 * 60 * 1000;

    /**
     * Opened on each call through the application context, so the class needs no setup and works
     * from any component.
     */
    private static SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("live_config", Context.MODE_PRIVATE);
    }

    /**
     * The overloads differ only in the type of def, which picks the typed getter. Reading a key
     * with a type other than the one it was written with throws ClassCastException.
     */
    private static boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    /**
     * apply() updates the in-memory value at once and writes to disk in the background, so a read
     * right after the write sees the new value.
     */
    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static int get(String key, int def) {
        return prefs().getInt(key, def);
    }

    private static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    // The live server (the YouTube API and the app's own live endpoints).

    public static String getApiUrl() {
        // This default is used until setApiUrl stores another address.
        return get("api_url", "http://localhost:8089/");
    }

    public static void setApiUrl(String url) {
        put("api_url", url);
    }

    /**
     * The two parts are joined with no separator, so the stored API URL must end in "/"; the
     * default does.
     */
    public static String getCategoryUrl() {
        return getApiUrl() + "categories";
    }

    // The live account and the current live.

    public static String getAccountId() {
        // An empty string, not null, when no account id has been stored.
        return get("account_id", "");
    }

    public static void setAccountId(String id) {
        put("account_id", id);
    }

    /**
     * The same value as getAccountId; both read "account_id".
     */
    public static String getLiveAccountId() {
        return getAccountId();
    }

    public static String getLiveUrl() {
        return get("live_url", null);
    }

    public static void setLiveUrl(String url) {
        put("live_url", url);
    }

    public static String getShareLink() {
        return get("share_link", null);
    }

    public static void setShareLink(String link) {
        put("share_link", link);
    }

    /**
     * Removing the key makes any later read of it fall back to its default.
     */
    public static void clearLoginState() {
        prefs().edit().remove("login_state").apply();
    }

    /** The picture shown while the live is paused. */
    public static String getPauseCover() {
        return get("pause_cover", null);
    }

    public static void setPauseCover(String path) {
        put("pause_cover", path);
    }

    public static boolean isRestartPending() {
        return get("restart_pending", false);
    }

    public static void setRestartPending(boolean pending) {
        put("restart_pending", pending);
    }

    public static boolean isExtraTagEnabled() {
        return get("extra_tag_enabled", false);
    }

    public static String getExtraTag() {
        return get("extra_tag", "");
    }

    public static void setYoutubeConnectRepaired(boolean repaired) {
        put("ytb_connect_repaired", repaired);
    }

    public static boolean isYoutubeConnectRepaired() {
        return get("ytb_connect_repaired", false);
    }

    // VIP request: 1 initial, 2 in review, 3 verified, 4 rejected.

    public static int getVipStatus() {
        // Defaults to 1 (initial) when no request was ever made.
        return get("vip_status", 1);
    }

    /** A rejection starts the wait before the next request. */
    public static void setVipStatus(int status) {
        // The status and the end time go into one editor, so a single apply() writes both.
        SharedPreferences.Editor editor = prefs().edit().putInt("vip_status", status);
        if (status == 4) {
            // Example: a rejection at time T sets the end to T + 604,800,000 ms, seven days later.
            editor.putLong("vip_reject_end", System.currentTimeMillis() + VIP_REJECT_WAIT);
        }
        editor.apply();
    }

    public static boolean isVip() {
        return getVipStatus() == 3;
    }

    /**
     * 0 when no rejection has been recorded, which lies before any current time.
     */
    public static long getVipRejectEndTime() {
        return prefs().getLong("vip_reject_end", 0);
    }

    /** The request form opens straight away once the guide's apply button was used. */
    public static boolean canRequestVip() {
        return get("vip_apply_clicked", false);
    }

    public static void setVipApplyClicked() {
        put("vip_apply_clicked", true);
    }

    public static String getVipEmail() {
        return get("vip_email", null);
    }

    public static void setVipEmail(String email) {
        put("vip_email", email);
    }

    public static String getVipFacebookAccount() {
        return get("vip_facebook", null);
    }

    public static void setVipFacebookAccount(String account) {
        put("vip_facebook", account);
    }

    public static ChannelInfo getVipChannel() {
        // Stored as Gson JSON text, because preferences cannot hold objects.
        String json = get("vip_channel", null);
        // null when no channel has been stored.
        return json == null ? null : new Gson().fromJson(json, ChannelInfo.class);
    }

    public static void setVipChannel(ChannelInfo channel) {
        // Storing null removes the key, so getVipChannel then returns null.
        put("vip_channel", channel == null ? null : new Gson().toJson(channel));
    }

    public static String getVipNotes() {
        return get("vip_notes", "");
    }

    public static void setVipNotes(String notes) {
        put("vip_notes", notes);
    }

    public static void markVipHostClicked() {
        put("vip_host_clicked", true);
    }

    /** The VIP guide is offered to those who have not opened the request yet. */
    public static boolean canShowVipGuide() {
        // True only while the host entry has not been clicked and the status is still 1.
        return !get("vip_host_clicked", false) && getVipStatus() == 1;
    }

    /**
     * These guide flags default to false, and the mark methods only ever set them to true.
     */
    public static boolean isVipGuideShown() {
        return get("vip_guide_shown", false);
    }

    public static void markVipGuideShown() {
        put("vip_guide_shown", true);
    }

    public static boolean isEmbedGuideEnabled() {
        return get("embed_guide_enabled", false);
    }

    public static boolean isEmbedErrorShown() {
        return get("embed_error_shown", false);
    }

    /**
     * Writes the key that isEmbedErrorShown reads.
     */
    public static void setEmbedGuideShown(boolean shown) {
        put("embed_error_shown", shown);
    }

    public static boolean isPrimaryGuideShown() {
        return get("primary_guide_shown", false);
    }

    public static void setPrimaryGuideShown(boolean shown) {
        put("primary_guide_shown", shown);
    }

    public static boolean isIndicatorGuideShown() {
        return get("indicator_guide_shown", false);
    }

    public static void markIndicatorGuideShown() {
        put("indicator_guide_shown", true);
    }

    public static boolean isGuideShown() {
        return get("tool_guide_shown", false);
    }

    public static void markGuideShown() {
        put("tool_guide_shown", true);
    }

    // Message robot.

    public static boolean isModerator() {
        return get("moderator", false);
    }

    /**
     * Marks the account as a moderator and records whether authorization must be asked for again;
     * the two keys are written by separate apply() calls.
     */
    public static void setModeratorAdded(boolean needsReauthorize) {
        put("moderator", true);
        put("moderator_reauthorize", needsReauthorize);
    }

    /**
     * Leaves "moderator" as it was; only the reauthorize flag changes.
     */
    public static void setModeratorFailed(boolean needsReauthorize) {
        put("moderator_reauthorize", needsReauthorize);
    }

    public static boolean needsReauthorize() {
        return get("moderator_reauthorize", false);
    }

    public static boolean isModeratorAuthorized() {
        return get("moderator_authorized", false);
    }

    /**
     * Keeps "moderator" equal to the authorized flag, so revoking authorization also clears
     * moderator status.
     */
    public static void setModeratorAuthorized(boolean authorized) {
        put("moderator_authorized", authorized);
        put("moderator", authorized);
    }

    public static boolean isRobotEnabled() {
        return get("robot_enabled", false);
    }

    public static void setRobotEnabled(boolean enabled) {
        put("robot_enabled", enabled);
    }

    /**
     * The subscribe, donation and welcome messages default to on, while the robot itself defaults
     * to off.
     */
    public static boolean isSubscribeEnabled() {
        return get("robot_subscribe", true);
    }

    public static void setSubscribeEnabled(boolean enabled) {
        put("robot_subscribe", enabled);
    }

    public static boolean isDonationEnabled() {
        return get("robot_donation", true);
    }

    public static void setDonationEnabled(boolean enabled) {
        put("robot_donation", enabled);
    }

    public static boolean isWelcomeEnabled() {
        return get("robot_welcome", true);
    }

    public static void setWelcomeEnabled(boolean enabled) {
        put("robot_welcome", enabled);
    }

    public static long getWelcomeDuration() {
        // The default is 5 * 60 * 1000 = 300,000 ms, five minutes.
        return prefs().getLong("robot_welcome_duration", 5 * 60 * 1000L);
    }

    public static void setWelcomeDuration(long duration) {
        prefs().edit().putLong("robot_welcome_duration", duration).apply();
    }

    public static boolean isRobotAvailableToastPending() {
        return get("robot_toast_pending", false);
    }

    public static void setRobotAvailableToastPending(boolean pending) {
        put("robot_toast_pending", pending);
    }

    // News notification.

    public static boolean isSoundNotificationEnabled() {
        return get("news_sound", true);
    }

    public static void setSoundNotificationEnabled(boolean enabled) {
        put("news_sound", enabled);
    }

    public static int getDisplayDuration() {
        // Defaults to 5; setDisplayDuration takes seconds.
        return get("news_display_duration", 5);
    }

    public static void setDisplayDuration(int seconds) {
        put("news_display_duration", seconds);
    }

    public static int getSubscriptionSoundIndex() {
        // The index of the chosen sound, 0 by default; the donation sound works the same way.
        return get("sound_subscription", 0);
    }

    public static void setSubscriptionSoundIndex(int index) {
        put("sound_subscription", index);
    }

    public static int getDonationSoundIndex() {
        return get("sound_donation", 0);
    }

    public static void setDonationSoundIndex(int index) {
        put("sound_donation", index);
    }

    // Donations and live goals.

    public static String getPayPalAccount() {
        // Read from LiveToolsConfig's "live_tools" preferences, not from this store, so there is
        // no matching setter here.
        return LiveToolsConfig.getPaypalEmail();
    }

    /**
     * The default goals are 100 subscribers and a donation goal of 100.
     */
    public static int getSubscribeGoal() {
        return get("subscribe_goal", 100);
    }

    public static void setSubscribeGoal(int goal) {
        put("subscribe_goal", goal);
    }

    /**
     * Stored as a float, unlike the int subscribe goal.
     */
    public static float getDonationGoal() {
        return prefs().getFloat("donation_goal", 100f);
    }

    public static void setDonationGoal(float goal) {
        prefs().edit().putFloat("donation_goal", goal).apply();
    }

    public static String getYoutubeDonationAccount() {
        return get("donation_account", null);
    }

    public static void setYoutubeDonationAccount(String account) {
        put("donation_account", account);
    }

    /** Whether the first failure to enable YouTube live is still to be reported. */
    public static boolean shouldReportEnableFailure() {
        // Defaults to true, so the first failure is reported until
        // setShouldReportEnableFailure(false) is called.
        return get("report_enable_failure", true);
    }

    public static void setShouldReportEnableFailure(boolean report) {
        put("report_enable_failure", report);
    }
}
