package unnamed;

import android.os.SystemClock;

/**
 * Drops a second tap on the same view within 500 ms.
 */
public class ClickUtils {
    private static int lastId;
    private static long lastTime;

    public static synchronized boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = viewId == lastId && now - lastTime < 500;
        lastId = viewId;
        lastTime = now;
        return fast;
    }
}
