/*
 * Static registry of recorder state listeners; notifyState reaches each listener registered at
 * that moment, in the order they were added.
 */
package com.dravelor.recorder.screen.recorder.main.control;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners told of each recorder state change (0 idle, 1 starting, 2 recording).
 */
public class RecorderListeners {
    public interface Listener {
        void onStateChanged(int state);
    }

    private static final List<Listener> listeners = new ArrayList<>();

    public static synchronized void add(Listener listener) {
        // A listener already present (by equals) is not added again, so it hears each state only
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void remove(Listener listener) {
        listeners.remove(listener);
    }

    public static synchronized void notifyState(int state) {
        // Iterates over a copy, so a listener may add or remove listeners from inside its callback
        // without breaking the loop.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(state);
        }
    }

    public static synchronized void clear() {
        listeners.clear();
    }
}
