package unnamed;

import android.util.Log;

/**
 * Stand-in for the crash reporting service: a caught error goes to the log.
 */
public class CrashReporter {
    public static void report(Throwable e) {
        Log.w("CrashReporter", "caught", e);
    }
}
