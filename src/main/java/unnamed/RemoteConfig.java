package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

/**
 * Remote configuration values, read from the store that a config fetch fills. A key that was
 * never fetched gives the caller's default.
 */
public class RemoteConfig {
    protected static SharedPreferences store() {
        return MyApplication.getAppContext().getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        try {
            return Integer.parseInt(store().getString(key, String.valueOf(defValue)).trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(store().getString(key, "false").trim());
    }

}
