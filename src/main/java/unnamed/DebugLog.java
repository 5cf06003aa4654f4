package unnamed;

import android.util.Log;

/**
 * Debug messages of the editing engine.
 */
public class DebugLog {
    public static void log(String message) {
        Log.d("VideoEngine", message);
    }
}
