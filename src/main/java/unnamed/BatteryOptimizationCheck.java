package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts a service even while the app is in the background: where the system refuses a plain
 * start (Android 8+ background limits, battery optimization), it is started as a foreground
 * service, which puts up its notification at once.
 */
public class BatteryOptimizationCheck {
    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                throw e;
            }
        }
    }
}
