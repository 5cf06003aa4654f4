package com.zjlib.permissionguide.utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * Stand-in for the permissionguide library (not served here): asks the system whether the app is
 * exempt from battery optimization.
 */
public class PermissionHelper {
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
