package com.dravelor.recorder.screen.recorder.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.utils.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The recorder's stored settings and one-time flags, in the shared preferences "app_settings".
 */
public class AppSettings {

    private static SharedPreferences prefs() {
        return DuRecorderApplication.getAppContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    // Recording state, cleared at every start and shutdown.

    public static void setRecording(boolean recording) {
        putBoolean("recording", recording);
    }

    public static void setRecordState(int state) {
        prefs().edit().putInt("record_state", state).apply();
    }

    // Watermark

    public static boolean shouldShowDragGuide() {
        return getBoolean("watermark_drag_guide", true);
    }

    public static void setShowDragGuide(boolean show) {
        putBoolean("watermark_drag_guide", show);
    }

    // Startup

    public static boolean isFirstStartup() {
        return getBoolean("first_startup", true);
    }

    public static void setFirstStartup(boolean first) {
        putBoolean("first_startup", first);
    }

    /** Keeps the time of the first start; later calls leave it. */
    public static void saveFirstActiveTime() {
        if (getFirstActiveTime() == 0L) {
            prefs().edit().putLong("first_active_time", System.currentTimeMillis()).apply();
        }
    }

    public static long getFirstActiveTime() {
        return prefs().getLong("first_active_time", 0L);
    }

    /** The storage permission is asked for at start while it is needed and missing. */
    public static boolean shouldRequestPermission() {
        Context context = DuRecorderApplication.getAppContext();
        return PermissionUtils.isRequired(context) && !PermissionUtils.isGranted(context);
    }

    public static boolean isResetRequired() {
        return getBoolean("reset_required", false);
    }

    public static void setResetRequired(boolean required) {
        putBoolean("reset_required", required);
    }

    /** True after the user quit the recorder on purpose; no restart on screen unlock then. */
    public static boolean isUserVoluntarilyQuit() {
        return getBoolean("user_voluntarily_quit", false);
    }

    public static void setUserVoluntarilyQuit(boolean quit) {
        putBoolean("user_voluntarily_quit", quit);
    }

    /** The language the user chose, as a locale tag; def when none was chosen. */
    public static String getLanguage(String def) {
        return prefs().getString("language", def);
    }

    // Reports

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** True once today's daily-active report went out. */
    public static boolean isDailyReportDone() {
        return today().equals(prefs().getString("daily_report_day", null));
    }

    public static void setDailyReportDone() {
        prefs().edit().putString("daily_report_day", today()).apply();
    }

    public static boolean isNewUserReported() {
        return getBoolean("new_user_reported", false);
    }

    public static void setNewUserReported() {
        putBoolean("new_user_reported", true);
    }

    /** A new user runs the version first installed: the package was never updated. */
    public static boolean isNewUser(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            return false;
        }
    }

    // Install referrer and deep link

    public static boolean isReferrerReceived() {
        return getBoolean("referrer_received", false);
    }

    public static void setReferrerReceived() {
        putBoolean("referrer_received", true);
    }

    public static String getReferrer() {
        return prefs().getString("referrer", null);
    }

    public static void setReferrer(String referrer) {
        prefs().edit().putString("referrer", referrer).apply();
    }

    public static String getDeepLink() {
        return prefs().getString("deep_link", "");
    }

    public static void setDeepLink(String deepLink) {
        prefs().edit().putString("deep_link", deepLink).apply();
    }

    public static int getDeepLinkRetryCount() {
        return prefs().getInt("deep_link_retry_count", 0);
    }

    public static void setDeepLinkRetryCount(int count) {
        prefs().edit().putInt("deep_link_retry_count", count).apply();
    }

    public static void saveDeepLinkTime() {
        prefs().edit().putLong("deep_link_time", System.currentTimeMillis()).apply();
    }

    public static long getDeepLinkTime() {
        return prefs().getLong("deep_link_time", 0L);
    }

    // Home screen

    public static boolean isHomeRecButtonEnabled() {
        return getBoolean("home_rec_button_enabled", true);
    }

    public static void setHomeRecButtonEnabled(boolean enabled) {
        putBoolean("home_rec_button_enabled", enabled);
    }

    public static boolean isRecGuideShown() {
        return getBoolean("rec_guide_shown", false);
    }

    public static void setRecGuideShown() {
        putBoolean("rec_guide_shown", true);
    }

    public static boolean isGuideShown() {
        return getBoolean("guide_shown", false);
    }

    public static void setGuideShown() {
        putBoolean("guide_shown", true);
    }

    public static boolean hasSeenPermissionHint() {
        return getBoolean("permission_hint_seen", false);
    }

    public static boolean hasSeenNotificationHint() {
        return getBoolean("notification_hint_seen", false);
    }

    public static void markHomeOpened() {
        putBoolean("home_opened", true);
    }

    /** The first launch lasts until the home screen has been opened once. */
    public static boolean isFirstLaunch() {
        return !getBoolean("home_opened", false);
    }

    // Recording: what ScreenRecordService records with and the settings tab shows.

    /** Short side of the video in pixels. */
    public static int getVideoResolution() {
        return prefs().getInt("video_resolution", 720);
    }

    public static void setVideoResolution(int shortSide) {
        prefs().edit().putInt("video_resolution", shortSide).apply();
    }

    /** Video bit rate in bits per second. */
    public static int getVideoBitrate() {
        return prefs().getInt("video_bitrate", 4000000);
    }

    public static void setVideoBitrate(int bitrate) {
        prefs().edit().putInt("video_bitrate", bitrate).apply();
    }

    public static int getVideoFrameRate() {
        return prefs().getInt("video_frame_rate", 30);
    }

    public static void setVideoFrameRate(int fps) {
        prefs().edit().putInt("video_frame_rate", fps).apply();
    }

    /** Whether the microphone is recorded with the screen. */
    public static boolean isAudioEnabled() {
        return getBoolean("audio_enabled", false);
    }

    public static void setAudioEnabled(boolean enabled) {
        putBoolean("audio_enabled", enabled);
    }

    /** Shows the live frame rate over the screen while recording (debug page). */
    public static boolean isFpsDisplayEnabled() {
        return getBoolean("fps_display_enabled", false);
    }

    public static void setFpsDisplayEnabled(boolean enabled) {
        putBoolean("fps_display_enabled", enabled);
    }

    // Permissions and their guides

    /** The screen-capture permission prompt is shown once. */
    public static boolean shouldShowPermissionPrompt() {
        return !getBoolean("permission_prompt_shown", false);
    }

    public static void setPermissionPromptShown() {
        putBoolean("permission_prompt_shown", true);
    }

    /** False once the system's draw-over-apps page could not be opened. */
    public static void setCanRequestDrawOverlay(boolean can) {
        putBoolean("can_request_draw_overlay", can);
    }

    /** False once the system's notification-access page could not be opened. */
    public static void setCanRequestNotification(boolean can) {
        putBoolean("can_request_notification", can);
    }

    public static void setOverlayPermissionDeclined(boolean declined) {
        putBoolean("overlay_permission_declined", declined);
    }

    public static boolean isFloatWindowGuideEnabled() {
        return getBoolean("float_window_guide_enabled", true);
    }

    public static void setFloatWindowGuideCanceled(boolean canceled) {
        putBoolean("float_window_guide_canceled", canceled);
    }

    public static void setFloatWindowGuideShowing(boolean showing) {
        putBoolean("float_window_guide_showing", showing);
    }

    public static void setMiuiGuideShowing(boolean showing) {
        putBoolean("miui_guide_showing", showing);
    }

    // Playing online videos on mobile data: the dialog asks once, its answer is kept
    // (1 after "watch", 0 after cancel).

    public static boolean isMobileNetworkDialogShown() {
        return getBoolean("mobile_network_dialog_shown", false);
    }

    public static void setMobileNetworkDialogShown(boolean shown) {
        putBoolean("mobile_network_dialog_shown", shown);
    }

    public static boolean isMobileDialogShown() {
        return isMobileNetworkDialogShown();
    }

    public static void setMobileDialogShown(boolean shown) {
        setMobileNetworkDialogShown(shown);
    }

    public static int getMobileNetworkChoice() {
        return prefs().getInt("mobile_network_choice", 0);
    }

    public static void setMobileNetworkChoice(int choice) {
        prefs().edit().putInt("mobile_network_choice", choice).apply();
    }

    public static int getLastMobileChoice() {
        return getMobileNetworkChoice();
    }

    public static void setMobileChoice(int choice) {
        setMobileNetworkChoice(choice);
    }

    // Live and feed

    public static void setFacebookUserName(String name) {
        prefs().edit().putString("facebook_user_name", name).apply();
    }

    public static String getFacebookUserName() {
        return prefs().getString("facebook_user_name", null);
    }

    /** The feed's exit dialog is shown once. */
    public static boolean shouldShowFeedExitDialog() {
        return getBoolean("show_feed_exit_dialog", true);
    }

    public static void setShouldShowFeedExitDialog(boolean show) {
        putBoolean("show_feed_exit_dialog", show);
    }

    // Rating: each showing of the dialog adds 1, a rating adds 3.

    public static int getRateCount() {
        return prefs().getInt("rate_count", 0);
    }

    public static void setRateCount(int count) {
        prefs().edit().putInt("rate_count", count).apply();
    }

    // Picture stitching

    public static boolean isStitchGuideNeeded() {
        return getBoolean("stitch_guide_needed", true);
    }

    public static void setStitchGuideNeeded(boolean needed) {
        putBoolean("stitch_guide_needed", needed);
    }

    // Video edit tips and guides: each shows once.

    private static boolean once(String key) {
        if (getBoolean(key, false)) {
            return false;
        }
        putBoolean(key, true);
        return true;
    }

    public static boolean isPreciseCutTipShown() {
        return getBoolean("precise_cut_tip_shown", false);
    }

    public static void setPreciseCutTipShown() {
        putBoolean("precise_cut_tip_shown", true);
    }

    /** True the first time only (the GIF length tip). */
    public static boolean isLimitTipEnabled() {
        return once("gif_limit_tip_shown");
    }

    /** True the first time only (the GIF precise-cut tip). */
    public static boolean isPreciseTipEnabled() {
        return once("gif_precise_tip_shown");
    }

    public static boolean needShowCutSliderGuide() {
        return once("cut_slider_guide_shown");
    }

    public static boolean needShowRemoveMiddleSliderGuide() {
        return once("remove_middle_slider_guide_shown");
    }

    /** The live component location screen explains its drag handles on the first visit. */
    public static boolean shouldShowLocationGuide() {
        return getBoolean("location_guide", true);
    }

    public static void setShowLocationGuide(boolean show) {
        putBoolean("location_guide", show);
    }
}
