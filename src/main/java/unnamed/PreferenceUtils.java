package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one SharedPreferences file that every screen and service reads and
 * writes (resolution, countdown, audio, floating tools, language, ...).
 */
public class PreferenceUtils {
    private static final String PREFS_NAME = "settings";
    private static final String KEY_LANGUAGE_INDEX = "LanguageIndex";

    /** Works with a base context too (whose application context is null while it attaches). */
    public static SharedPreferences getPreferences(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs(Context context) {
        return getPreferences(context);
    }

    public static SharedPreferences get(Context context) {
        return getPreferences(context);
    }

    /**
     * Index into LanguageOptions.NAMES; a negative value means automatic (the system language).
     */
    public static int getLanguageIndex(Context context) {
        int index = getPreferences(context).getInt(KEY_LANGUAGE_INDEX, -1);
        return index < LanguageOptions.NAMES.length ? index : -1;
    }

    public static void setLanguageIndex(Context context, int index) {
        getPreferences(context).edit().putInt(KEY_LANGUAGE_INDEX, index).apply();
    }

    /**
     * The language tag of the chosen language, or "" for automatic.
     */
    public static String getLanguageTag(Context context) {
        int index = getLanguageIndex(context);
        return index < 0 ? "" : LanguageOptions.TAGS[index];
    }

    /** Whether the next "more" pick opens the system's document picker. */
    public static boolean isDocumentPickerEnabled(Context context) {
        return getPreferences(context).getBoolean("DocumentPicker", true);
    }

    public static void setDocumentPickerEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("DocumentPicker", enabled).apply();
    }
}
