package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Base of the gesture detectors that follow a pointer pair: keeps the previous event and hands
 * pointer downs and ups to the subclass.
 */
public abstract class TouchGestureBase {
    protected final Context mContext;
    protected MotionEvent mPrevEvent;

    public TouchGestureBase(Context context) {
        mContext = context;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            onPointerDown(action, event);
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            onPointerUp(action, event);
        }
        if (mPrevEvent != null) {
            updatePointerDeltas(event);
            mPrevEvent.recycle();
        }
        mPrevEvent = MotionEvent.obtain(event);
        return true;
    }

    protected void updatePointerDeltas(MotionEvent motionEvent) {
    }

    protected abstract void onPointerDown(int action, MotionEvent motionEvent);

    protected abstract void onPointerUp(int action, MotionEvent motionEvent);
}
