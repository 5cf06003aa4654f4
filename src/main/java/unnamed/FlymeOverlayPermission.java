package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Flyme: the app security screen of the Meizu security center.
 */
public class FlymeOverlayPermission extends LegacyOverlayPermission {
    public static void requestOverlay(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.putExtra("packageName", context.getPackageName());
        open(context, intent);
    }
}
