package com.dravelor.recorder.screen.recorder.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Values kept in Settings.System, which outlive a clear of the app's own data. Writing needs the
 * WRITE_SETTINGS grant from M on; canWrite tells whether it is there.
 */
public class SettingsStore {

    public static boolean canWrite(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return true;
    }

    public static long getLong(Context context, String key, long defValue) {
        return Settings.System.getLong(context.getContentResolver(), key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return Settings.System.getInt(context.getContentResolver(), key, defValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return Settings.System.putLong(context.getContentResolver(), key, value);
    }

    public static boolean putInt(Context context, String key, int value) {
        return Settings.System.putInt(context.getContentResolver(), key, value);
    }
}
