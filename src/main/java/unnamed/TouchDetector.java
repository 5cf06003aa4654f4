/*
 * Holds the context and the two receivers a concrete detector reports to; subclasses read the
 * protected listener and callback inside onTouchEvent, and both stay null until their setters run.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Turns touches into gestures for its listener.
 */
public abstract class TouchDetector {
    protected final Context context;
    protected GestureListener listener;
    protected GestureConfig.GestureCallback callback;

    protected TouchDetector(Context context) {
        this.context = context;
    }

    public void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    public void setGestureCallback(GestureConfig.GestureCallback callback) {
        this.callback = callback;
    }

    public abstract boolean onTouchEvent(MotionEvent event);
}
