/*
 * Keeps one shared list of callbacks and one broadcast receiver, registered on the application
 * context, for screen off, screen on and user present. The first addCallback or setCallback
 * registers the receiver, and it stays registered until unregister(), which also clears the list.
 * Each broadcast is passed to every callback in the order they were added.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the screen turning off and on and the user unlocking, to the recorder services. The
 * broadcast receiver is registered with the first callback and removed by unregister.
 */
public class ScreenListener {
    public interface ScreenListenerCallback {
        void onScreenOff();

        void onScreenOn();

        void onUserPresent();
    }

    private static final ScreenListener INSTANCE = new ScreenListener();
    private final List<ScreenListenerCallback> callbacks = new ArrayList<>();
    /**
     * This flag stops a second registration and keeps unregister from removing a receiver that was
     * never registered, which would throw.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Iterating over a copy lets a callback add or remove callbacks during dispatch
            // without breaking the loop.
            for (ScreenListenerCallback callback : new ArrayList<>(callbacks)) {
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    callback.onScreenOff();
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    callback.onScreenOn();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    callback.onUserPresent();
                }
            }
        }
    };

    public static ScreenListener getInstance() {
        return INSTANCE;
    }

    /** Makes the callback the only one. */
    public void setCallback(ScreenListenerCallback callback) {
        // The receiver stays registered, and only the list is replaced.
        callbacks.clear();
        addCallback(callback);
    }

    public void addCallback(ScreenListenerCallback callback) {
        // A callback already in the list, by equals, is not added again.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // The application context lets the registration outlive any activity.
            MyApplication.getAppContext().registerReceiver(receiver, filter);
            registered = true;
        }
    }

    /** Drops every callback and stops listening. */
    public void unregister() {
        callbacks.clear();
        if (registered) {
            MyApplication.getAppContext().unregisterReceiver(receiver);
            registered = false;
        }
    }
}
