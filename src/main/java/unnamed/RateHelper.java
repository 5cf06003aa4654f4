package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When to ask for a rating after editing: once a save was finished since the last ask, at most
 * three times; the first ask is type 1, later ones type 2 (0: don't ask). Asking counts.
 */
public class RateHelper {
    static final String KEY_SAVED = "RateEditSaved";
    static final String KEY_ASKED = "RateAskedCount";

    /** A save finished: the next check may ask. */
    public static void onVideoSaved(Context context) {
        AppPreferences.getPrefs(context).edit().putBoolean(KEY_SAVED, true).apply();
    }

    public static int getRateType(Context context, boolean peek) {
        SharedPreferences prefs = AppPreferences.getPrefs(context);
        int asked = prefs.getInt(KEY_ASKED, 0);
        if (!prefs.getBoolean(KEY_SAVED, false) || asked >= 3) {
            return 0;
        }
        if (!peek) {
            prefs.edit().putBoolean(KEY_SAVED, false).putInt(KEY_ASKED, asked + 1).apply();
        }
        return asked == 0 ? 1 : 2;
    }
}
