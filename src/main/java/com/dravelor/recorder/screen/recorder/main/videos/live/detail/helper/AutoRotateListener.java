/*
 * Turns the raw 0 to 359 degree readings of OrientationEventListener into the nearest quarter
 * turn, and calls the listener only when that quarter changes. start() and stop() switch the
 * sensor callbacks on and off.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.detail.helper;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Tells the device's rotation from its sensor, rounded to 0, 90, 180 or 270 degrees, each time
 * it changes.
 */
public class AutoRotateListener extends OrientationEventListener {

    public interface OnOrientationChangedListener {
        void onOrientationChanged(int rotation);
    }

    private OnOrientationChangedListener listener;
    /**
     * -1 matches no rounded rotation, so the first known reading is always reported.
     */
    private int lastRotation = -1;

    public AutoRotateListener(Context context) {
        super(context);
    }

    public void setListener(OnOrientationChangedListener listener) {
        this.listener = listener;
    }

    public void start() {
        enable();
    }

    public void stop() {
        disable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Adding 45 centres each quarter on its angle: 44 gives 0, 46 gives 90, and 350 gives
        // 395/90 = 4, which % 4 wraps to 0.
        int rotation = ((orientation + 45) / 90 % 4) * 90;
        if (rotation != lastRotation) {
            lastRotation = rotation;
            if (listener != null) {
                listener.onOrientationChanged(rotation);
            }
        }
    }
}
