/*
 * Checks and requests the overlay permission on ROMs that store it as an app op. canDrawOverlays
 * calls AppOpsManager.checkOp through reflection. requestOverlay and the vendor subclasses each
 * build an intent for their grant screen and pass it to open, which falls back to the app's
 * details page.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Overlay permission on ROMs before API 23 that keep it as app op 24 (SYSTEM_ALERT_WINDOW); the
 * vendor classes beside it differ only in the screen that grants it.
 */
public class LegacyOverlayPermission {
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean canDrawOverlays(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOp is not public API, so it is looked up by reflection; any failure, including
            // the method missing, reads as not allowed.
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            return (Integer) method.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(),
                    context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * NEW_TASK lets a non-Activity context start the screen; when startActivitySafely reports
     * failure, the app's system details page is opened instead.
     */
    static void open(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!ActivityUtils.startActivitySafely(context, intent)) {
            ActivityUtils.startActivitySafely(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
        }
    }

    public static void requestOverlay(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity"));
        open(context, intent);
    }
}
