/*
 * Sends the user to EMUI's floating window screen in the phone manager; open falls back to the
 * app's details settings when that screen does not start.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * EMUI: the floating window list of the phone manager.
 */
public class HuaweiOverlayPermission extends LegacyOverlayPermission {
    public static void requestOverlay(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity"));
        open(context, intent);
    }
}
