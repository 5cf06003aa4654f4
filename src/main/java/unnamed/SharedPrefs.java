/*
 * Static access to the private preference file "app_state" through the application context; puts
 * use apply, so later reads in the process see the new value at once while the disk write finishes
 * in the background.
 */
package unnamed;

import android.content.SharedPreferences;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

/**
 * App-wide values kept between runs outside the user settings: ad timing, flags.
 */
public class SharedPrefs {
    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences("app_state", android.content.Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
