/*
 * Answers come from static Build fields, so each one stays the same for the life of the process;
 * getScreenWidth only hands the context on to ScreenUtils.
 */
package com.dravelor.recorder.screen.recorder.utils;

import android.content.Context;
import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    /** True on the usual emulator builds (generic fingerprints, SDK models, Genymotion). */
    public static boolean isEmulator() {
        // The tests are joined by OR, so a single match is enough: a model "Android SDK built for
        // x86" matches on the model test alone, while the brand test counts only when the device
        // also starts with "generic".
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT);
    }

    public static boolean isOnePlus() {
        // equalsIgnoreCase makes "OnePlus" and "ONEPLUS" both match, and a null manufacturer gives
        // false.
        return "oneplus".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }
}
