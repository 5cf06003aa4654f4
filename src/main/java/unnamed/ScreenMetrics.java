/*
 * Adds two screen helpers to ActivityUtils: an activity launch passed straight to
 * startActivitySafely, and the display's full pixel size.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * ActivityUtils' screen helpers, plus the full display size including the system bars.
 */
public class ScreenMetrics extends ActivityUtils {

    public static boolean startActivity(Context context, Intent intent) {
        return startActivitySafely(context, intent);
    }

    /**
     * Uses getRealSize, so the point counts the status and navigation bars as well, not just the
     * app's window area.
     */
    public static Point getRealScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(size);
        return size;
    }
}
