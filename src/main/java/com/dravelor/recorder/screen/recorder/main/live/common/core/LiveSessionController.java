/*
 * Holds the session and start callbacks that screens register, and gives subclasses protected
 * notify methods that call them in registration order. Each notify method loops over a copy of its
 * list, so a callback may add or remove callbacks while being called without a
 * ConcurrentModificationException.
 */
package com.dravelor.recorder.screen.recorder.main.live.common.core;

import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks.LiveSessionCallback;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks.LiveStartCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * What the platforms' live controllers share: the screens' session and start callbacks, told each
 * step of a live.
 */
public abstract class LiveSessionController {
    private final List<LiveSessionCallback> sessionCallbacks = new ArrayList<>();
    private final List<LiveStartCallback> startCallbacks = new ArrayList<>();

    protected void notifySessionStart() {
        for (LiveSessionCallback callback : new ArrayList<>(sessionCallbacks)) {
            callback.onSessionStart();
        }
    }

    /** The live is made: the sessions are connected and the starters told. */
    protected void notifyLiveCreated() {
        for (LiveSessionCallback callback : new ArrayList<>(sessionCallbacks)) {
            callback.onSessionConnected();
        }
        // Start callbacks hear onLiveCreated only after every session callback has been told it is
        // connected.
        for (LiveStartCallback callback : new ArrayList<>(startCallbacks)) {
            callback.onLiveCreated();
        }
    }

    protected void notifyConnectFailed() {
        for (LiveStartCallback callback : new ArrayList<>(startCallbacks)) {
            callback.onConnectFailed();
        }
    }

    protected void notifySessionStop() {
        for (LiveSessionCallback callback : new ArrayList<>(sessionCallbacks)) {
            callback.onSessionStop();
            // A stop also ends each session, so calling notifySessionEnd after notifySessionStop
            // delivers onSessionEnd twice.
            callback.onSessionEnd();
        }
    }

    protected void notifySessionEnd() {
        for (LiveSessionCallback callback : new ArrayList<>(sessionCallbacks)) {
            callback.onSessionEnd();
        }
    }

    public void addSessionCallback(LiveSessionCallback callback) {
        // Duplicates are not checked; a callback added twice is called twice per event.
        sessionCallbacks.add(callback);
    }

    public void removeSessionCallback(LiveSessionCallback callback) {
        // Removes one matching entry; removing an absent callback does nothing.
        sessionCallbacks.remove(callback);
    }

    public void addStartCallback(LiveStartCallback callback) {
        startCallbacks.add(callback);
    }

    public void removeStartCallback(LiveStartCallback callback) {
        startCallbacks.remove(callback);
    }
}
