package unnamed;

import android.content.Context;

/**
 * Converts a size in dp to pixels.
 */
public class DimensionUtils {
    public static float convert(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(convert(context, dp));
    }
}
