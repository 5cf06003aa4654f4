/*
 * Opens the floating window list in ColorOS's safe center app by explicit component, through the
 * inherited open helper.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * ColorOS: the floating window list of the safe center.
 */
public class OppoOverlayPermission extends LegacyOverlayPermission {
    public static void requestOverlay(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        open(context, intent);
    }
}
