/*
 * Abstract two-finger gesture base. After TouchGestureBase updates its pointer state, it records
 * the vector from pointer 0 to pointer 1 for both the previous and the current MotionEvent.
 * Subclasses implement pointer down and up, and read the protected deltas to compare finger
 * spacing between events.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class TwoPointerGestureDetector extends TouchGestureBase {
    /**
     * Read once from ViewConfiguration at construction, scaled for the device density.
     */
    private final float mEdgeSlop;
    private float mSlopLimitX;
    private float mSlopLimitY;
    /**
     * Written only when an event has at least two pointers. With one pointer, the last two-finger
     * values remain.
     */
    protected float mPrevDeltaX;
    protected float mPrevDeltaY;
    protected float mCurrDeltaX;
    protected float mCurrDeltaY;

    public TwoPointerGestureDetector(Context context) {
        super(context);
        mEdgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    /**
     * The base never asks to start a gesture; a subclass must override this to do so.
     */
    protected boolean shouldStartGesture(MotionEvent motionEvent) {
        return false;
    }

    @Override // unnamed.TouchGestureBase
    protected void updatePointerDeltas(MotionEvent motionEvent) {
        super.updatePointerDeltas(motionEvent);
        // mPrevEvent is used without a null check, so the superclass must have set it before this
        // point.
        MotionEvent previous = this.mPrevEvent;
        // Both slop limits are reset to -1 on every update.
        this.mSlopLimitX = -1.0f;
        this.mSlopLimitY = -1.0f;
        // Vector from the first to the second pointer, for the previous and the current event
        try {
            // Example: pointer 0 at (100, 50) and pointer 1 at (300, 200) give a delta of (200,
            // 150).
            float x = previous.getX(0);
            float y = previous.getY(0);
            if (previous.getPointerCount() > 1) {
                float x2 = previous.getX(1);
                float y2 = previous.getY(1);
                this.mPrevDeltaX = x2 - x;
                this.mPrevDeltaY = y2 - y;
            }
            float x3 = motionEvent.getX(0);
            float y3 = motionEvent.getY(0);
            if (motionEvent.getPointerCount() > 1) {
                float x4 = motionEvent.getX(1);
                float y4 = motionEvent.getY(1);
                this.mCurrDeltaX = x4 - x3;
                this.mCurrDeltaY = y4 - y3;
            }
        } catch (IllegalArgumentException e2) {
            // getX and getY throw IllegalArgumentException for an invalid pointer index. The stack
            // trace is printed, and any delta not yet written keeps its old value.
            e2.printStackTrace();
        }
    }

    /**
     * Subclasses decide what happens when a pointer goes down or up; the first argument is passed
     * through from TouchGestureBase.
     */
    @Override // unnamed.TouchGestureBase
    protected abstract void onPointerDown(int i, MotionEvent motionEvent);

    @Override // unnamed.TouchGestureBase
    protected abstract void onPointerUp(int i, MotionEvent motionEvent);
}
