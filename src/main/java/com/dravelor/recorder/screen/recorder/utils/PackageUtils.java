package com.dravelor.recorder.screen.recorder.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Facts about this and other installed packages, and starting them.
 */
public class PackageUtils {

    private static PackageInfo info(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** First install time of this app in ms, 0 when the package manager does not know it. */
    public static long getInstallTime(Context context) {
        PackageInfo info = info(context, context.getPackageName());
        return info == null ? 0L : info.firstInstallTime;
    }

    /** This app's version name, null when unknown. */
    public static String getAppVersion(Context context) {
        PackageInfo info = info(context, context.getPackageName());
        return info == null ? null : info.versionName;
    }

    public static boolean isInstalled(Context context, String pkg) {
        return info(context, pkg) != null;
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        return isInstalled(context, pkg);
    }

    /** The label of an installed package, null when it is not installed. */
    public static String getAppName(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(pkg, 0);
            return String.valueOf(pm.getApplicationLabel(ai));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Starts the package's launcher activity; false when it has none. */
    public static boolean launchApp(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static boolean openApp(Context context, String pkg) {
        return launchApp(context, pkg);
    }

    /** Opens the url in whatever app views it; false when none does. */
    public static boolean openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts an activity of a package by its class name; false when there is none. */
    public static boolean launchActivity(Context context, String pkg, String className) {
        Intent intent = new Intent();
        intent.setClassName(pkg, className);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
