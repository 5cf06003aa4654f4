/*
 * Decides whether the app may draw overlay windows and opens the screen that grants that
 * permission, through one lazily created shared instance. Below API 23, both checks and requests
 * go to a vendor-specific helper chosen by RomDetector, tried in a fixed order. From API 23, or
 * when no vendor matches, the check calls Settings.canDrawOverlays by reflection. From API 23 the
 * request opens the system overlay settings for this package. One vendor route is tried first on
 * every API level, so on that ROM neither the reflective check nor the system screen is used.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OverlayPermissionHelper {
    private boolean enabled = true;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;

    private static volatile OverlayPermissionHelper instance;

    /**
     * Uses double-checked locking: the volatile field lets threads that skip the lock see only a
     * fully built instance, and the second null check stops two threads from each creating one.
     */
    public static OverlayPermissionHelper getInstance() {
        if (instance == null) {
            synchronized (OverlayPermissionHelper.class) {
                if (instance == null) {
                    instance = new OverlayPermissionHelper();
                }
            }
        }
        return instance;
    }

    public boolean canDrawOverlays(Context context) {
        // The first matching vendor check decides the result; if none match, the reflective check
        // below runs even on these older API levels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomDetector.isMiui()) {
                return checkMiuiOverlay(context);
            } else if (RomDetector.isFlyme()) {
                return checkFlymeOverlay(context);
            } else if (RomDetector.isLegacy()) {
                return checkLegacyOverlay(context);
            } else if (RomDetector.isOppo()) {
                return checkOppoOverlay(context);
            } else if (RomDetector.isHuawei()) {
                return checkHuaweiOverlay(context);
            }
        }
        return checkOverlayReflect(context);
    }

    private boolean checkLegacyOverlay(Context context) {
        return LegacyOverlayPermission.canDrawOverlays(context);
    }

    private boolean checkMiuiOverlay(Context context) {
        return MiuiOverlayPermission.canDrawOverlays(context);
    }

    private boolean checkFlymeOverlay(Context context) {
        return FlymeOverlayPermission.canDrawOverlays(context);
    }

    private boolean checkOppoOverlay(Context context) {
        return OppoOverlayPermission.canDrawOverlays(context);
    }

    private boolean checkHuaweiOverlay(Context context) {
        return HuaweiOverlayPermission.canDrawOverlays(context);
    }

    private boolean checkOverlayReflect(Context context) {
        if (RomDetector.isFlyme()) {
            return checkFlymeOverlay(context);
        }
        // Starts as true, so when the method is missing or the call throws, the permission is
        // reported as granted.
        Boolean result = true;
        try {
            // canDrawOverlays is static, so invoke receives null as its target.
            Method method = Settings.class.getDeclaredMethod("canDrawOverlays", Context.class);
            result = (Boolean) method.invoke(null, context);
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    public void requestOverlay(Context context) {
        // Below API 23 with no matching vendor, nothing is opened and the call returns quietly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomDetector.isMiui()) {
                MiuiOverlayPermission.requestOverlay(context);
            } else if (RomDetector.isFlyme()) {
                FlymeOverlayPermission.requestOverlay(context);
            } else if (RomDetector.isLegacy()) {
                LegacyOverlayPermission.requestOverlay(context);
            } else if (RomDetector.isOppo()) {
                OppoOverlayPermission.requestOverlay(context);
            } else if (RomDetector.isHuawei()) {
                HuaweiOverlayPermission.requestOverlay(context);
            }
        } else {
            requestOverlayApi23(context);
        }
    }

    private void requestOverlayApi23(Context context) {
        if (RomDetector.isFlyme()) {
            FlymeOverlayPermission.requestOverlay(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reflection and activity-start failures are swallowed here, so a failed request
            // simply opens nothing.
            try {
                startOverlaySettings(context);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the action constant by reflection and lets the reflection exceptions reach the caller.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen, and the package URI
     * points the settings page at this app.
     */
    public static void startOverlaySettings(Context context) throws IllegalAccessException, NoSuchFieldException {
        Field filed = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        String action = filed.get(null).toString();//拿到字符串值
        Intent intent = new Intent(action); //构建新Intent
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
