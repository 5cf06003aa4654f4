/*
 * Registers with the content resolver for the ACCELEROMETER_ROTATION system setting, and on every
 * notification reads the setting again, reporting true when its value is 1. Because start()
 * invokes onChange right after registering, the listener learns the current state without waiting
 * for a change. stop() unregisters and is meant to pair with start().
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.detail.helper;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * Watches the system's auto-rotate switch: tells its state when started and on each change.
 */
public class RotationLockObserver extends ContentObserver {

    public interface OnRotationLockChangedListener {
        /** enabled: the screen follows the device's rotation. */
        void onRotationLockChanged(boolean enabled);
    }

    private final Context context;
    private OnRotationLockChangedListener listener;

    public RotationLockObserver(Handler handler, Context context) {
        super(handler);
        // The application context is kept so the registered observer does not hold an activity.
        this.context = context.getApplicationContext();
    }

    public void setListener(OnRotationLockChangedListener listener) {
        this.listener = listener;
    }

    public void start() {
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        onChange(false);
    }

    public void stop() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (listener != null) {
            // A missing setting reads as 0 and so reports auto-rotate as off.
            listener.onRotationLockChanged(Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        }
    }
}
