/*
 * Turns touch events into gesture callbacks. Down reports that a gesture started, and up or cancel
 * reports that it ended. Each move reports one point: the first pointer (type 0), or, in mode 2
 * with two or more fingers, the midpoint of the first two (type 1).
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Multi-touch detector: in mode 2 a second finger's moves are reported too (type 1, at the
 * fingers' middle); the callback hears when a gesture starts and ends.
 */
public class ModernTouchDetector extends TouchDetector {
    /**
     * 2 turns on the two-finger midpoint; any other value reports only the first pointer.
     */
    private int mode;

    public ModernTouchDetector(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (callback != null) {
                    callback.onGestureStateChanged(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener == null) {
                    break;
                }
                if (mode == 2 && event.getPointerCount() > 1) {
                    listener.onGesture(1, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                } else {
                    listener.onGesture(0, event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) {
                    callback.onGestureStateChanged(false);
                }
                break;
        }
        // Consumes every event, including down, so the rest of the gesture keeps arriving.
        return true;
    }
}
