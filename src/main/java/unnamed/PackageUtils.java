package unnamed;

import android.os.Build;

/**
 * Platform features the settings screen depends on.
 */
public class PackageUtils {
    /** Doze (and with it battery optimization) exists from Android 6. */
    public static boolean isDozeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
