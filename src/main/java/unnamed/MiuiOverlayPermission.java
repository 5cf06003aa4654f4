/*
 * Opens MIUI's per-app permission editor for this package through the inherited open helper.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * MIUI: the permission editor of the security center.
 */
public class MiuiOverlayPermission extends LegacyOverlayPermission {
    public static void requestOverlay(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        open(context, intent);
    }
}
