/*
 * Passes four lifecycle events (create, start, stop, destroy) to registered listeners. Each is
 * called after the matching super call, in registration order.
 */
package com.dravelor.recorder.audio.videoeditor.activities;

import android.os.Bundle;

import java.util.ArrayList;

public abstract class MonitoredActivity extends AppActivity {
    /**
     * Listeners stay registered until removeListener is called; nothing clears them on destroy.
     */
    private final ArrayList<LifecycleListener> listeners = new ArrayList<>();

    /**
     * Duplicates (by equals) are ignored, so each listener hears an event once.
     */
    public void addListener(LifecycleListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only listeners added before this point get onActivityCreated. Because these are for-each
        // loops, a callback must not add or remove listeners, or the ArrayList iterator throws
        // ConcurrentModificationException.
        for (LifecycleListener listener : listeners) {
            listener.onActivityCreated(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleListener listener : listeners) {
            listener.onActivityDestroyed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleListener listener : listeners) {
            listener.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (LifecycleListener listener : listeners) {
            listener.onActivityStopped(this);
        }
    }

    public interface LifecycleListener {
        void onActivityCreated(MonitoredActivity activity);
        void onActivityDestroyed(MonitoredActivity activity);
        void onActivityStarted(MonitoredActivity activity);
        void onActivityStopped(MonitoredActivity activity);
    }

    /**
     * A no-op implementation to extend when only some of the callbacks are needed.
     */
    public static class EmptyLifecycleListener implements LifecycleListener {
        @Override
        public void onActivityCreated(MonitoredActivity activity) {
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
        }
    }
}
