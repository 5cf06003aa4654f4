package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the soft keyboard: it counts as open while the visible part of the window is shorter
 * than the root view by more than a quarter.
 */
public class KeyboardVisibility {
    public static KeyboardVisibilityHandle register(Activity activity, final KeyboardVisibilityCallback callback) {
        final View root = activity.getWindow().getDecorView().getRootView();
        final ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private Boolean visible;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                root.getWindowVisibleDisplayFrame(frame);
                boolean now = root.getHeight() - frame.height() > root.getHeight() / 4;
                // The first layout only records the state: the keyboard may not be up yet.
                if (visible != null && visible != now) {
                    callback.onVisibilityChanged(now);
                }
                visible = now;
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return () -> root.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
