package com.dravelor.recorder.screen.recorder.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen sizes and the system settings pages the recorder sends the user to.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A large or extra-large screen (a tablet). */
    public static boolean isLargeScreen() {
        Configuration config = DuRecorderApplication.getAppContext().getResources().getConfiguration();
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True where the system withholds notification access: low-RAM devices from Q on.
     */
    public static boolean isRestricted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        ActivityManager am = (ActivityManager) DuRecorderApplication.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /** Opens the notification-access list; throws ActivityNotFoundException where there is none. */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    private static Intent overlaySettings(String pkg) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + pkg));
    }

    /** Opens the draw-over-apps page of the package; throws ActivityNotFoundException without one. */
    public static boolean openDrawOverlaySettings(Context context, String pkg) {
        Intent intent = overlaySettings(pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static boolean requestDrawOverlayForResult(Activity activity, int requestCode, String pkg) {
        activity.startActivityForResult(overlaySettings(pkg), requestCode);
        return true;
    }

    /** The notification-access list, opened at the app's entry where the system supports it. */
    private static Intent notificationSettings(String pkg, String appName) {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        Bundle args = new Bundle();
        args.putString(":settings:fragment_args_key", pkg);
        intent.putExtra(":settings:fragment_args_key", pkg);
        intent.putExtra(":settings:show_fragment_args", args);
        intent.putExtra(":settings:show_fragment_title", appName);
        return intent;
    }

    public static boolean openNotificationSettings(Context context, String pkg, String appName) {
        Intent intent = notificationSettings(pkg, appName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static boolean openNotificationSettingsForResult(Activity activity, int requestCode, String pkg, String appName) {
        activity.startActivityForResult(notificationSettings(pkg, appName), requestCode);
        return true;
    }

    /** The display size apps get, without the system bars (getScreen* give the same here). */
    public static int getUsableWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getUsableHeight(Context context) {
        return getScreenHeight(context);
    }

    public static boolean isNavigationBarTranslucent(Activity activity) {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
    }

    /** The navigation bar's width and height (the system's dimension); 0 where it has none. */
    public static Point getNavigationBarSize(Context context) {
        boolean portrait = isPortrait(context);
        int id = context.getResources().getIdentifier(portrait ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
        int size = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        return portrait ? new Point(getScreenWidth(context), size) : new Point(size, getScreenHeight(context));
    }

    /** Manufacturer, model and Android version, for reports. */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT;
    }

    /** Pages hide the status bar on screens that cut into it (API 28 display cutouts): none here. */
    public static boolean shouldUseFullscreen() {
        return false;
    }
}
