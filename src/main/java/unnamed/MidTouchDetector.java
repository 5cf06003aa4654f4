package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Single-finger detector: reports each move (type 0) at the finger's place.
 */
public class MidTouchDetector extends TouchDetector {
    public MidTouchDetector(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            listener.onGesture(0, event.getX(), event.getY());
        }
        return true;
    }
}
