/*
 * startStream checks sign-in and sets running, then on a background thread checks that the account
 * may stream, has YoutubeStreamManager create the broadcast and moves it to "live". The result
 * returns on the UI thread: either streaming is set and session listeners are told, or fail()
 * reports the error and ends the session. stopStream can run at any point in this; running is the
 * shared flag both paths check, so a cancelled start gets torn down and late errors are dropped.
 * Listeners are stored as plain objects and picked by type through each().
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.controller;

import android.content.Intent;

import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception.YouTubeJsonError;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception.YouTubeJsonResponseException;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.stream.YoutubeStreamManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a YouTube live: checks the account may stream live, makes the broadcast and its stream
 * (YoutubeStreamManager), takes it live and ends it. Listeners hear about it on the main thread.
 */
public class YoutubeLiveController {

    /** What the create screen is told about auth and start failures. */
    public interface Listener {
        void onBlocked(String msg);

        void onAuthIntent(Intent intent);

        void onReauthRequired();

        void onNoticeShown();

        void onDismissed();

        void onStartFailed();

        void onStartFailedWithMessage(String errorMsg);

        void onAuthFailed();

        void onAuthFailedWithMessage(String ytbErrorMsg);

        void onLiveDisabled();

        void onError(String errorMsg);
    }

    private final YoutubeStreamManager streamManager;
    /**
     * Holds objects of any of the three listener types; each() selects the ones of a single type
     * for each dispatch.
     */
    private final List<Object> listeners = new ArrayList<>();
    /**
     * running is true from a start that passed the sign-in check until stopStream or fail();
     * streaming is true only once the broadcast has reached "live" while running was still set.
     */
    private boolean running;
    private boolean streaming;

    public YoutubeLiveController(YoutubeStreamManager streamManager) {
        this.streamManager = streamManager;
    }

    /** Takes a Listener, a LiveSessionCallback or a LiveStartCallback. */
    public void addListener(Object listener) {
        // An object already in the list is not added again, so a listener added twice is called
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /** A live is being started or is on air. */
    public boolean isRunning() {
        return running;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void startStream() {
        // A second start while one is being started or is on air does nothing.
        if (running) {
            return;
        }
        // Without sign-in only Listener.onBlocked fires; running stays false, so no session
        // callbacks follow.
        if (!YoutubeAccountManager.getInstance().isLoggedIn()) {
            for (Listener l : each(Listener.class)) {
                l.onBlocked("not signed in");
            }
            return;
        }
        running = true;
        for (LiveCallbacks.LiveSessionCallback l : each(LiveCallbacks.LiveSessionCallback.class)) {
            l.onSessionStart();
        }
        ThreadUtils.runOnBackground(() -> {
            try {
                // A channel without live streaming ends the start through fail() with
                // onLiveDisabled, before any broadcast is created.
                if (!YoutubeApi.isLiveStreamingEnabled()) {
                    fail(() -> {
                        for (Listener l : each(Listener.class)) {
                            l.onLiveDisabled();
                        }
                    });
                    return;
                }
                streamManager.create();
                // The id is read after create() so that it belongs to the broadcast just made; it
                // is captured here for the cancellation path below.
                String broadcastId = streamManager.getBroadcastId();
                YoutubeApi.transition(broadcastId, "live");
                ThreadUtils.runOnUiThread(() -> {
                    // stopStream may have run while the background work was going on. In that case
                    // the broadcast that was just made live is completed on a background thread
                    // and the stream manager cleared, and onSessionConnected is never sent.
                    if (!running) {
                        ThreadUtils.runOnBackground(() -> {
                            try {
                                YoutubeApi.transition(broadcastId, "complete");
                            } catch (Exception ignored) {
                            }
                        });
                        streamManager.clear();
                        return;
                    }
                    streaming = true;
                    LiveConfig.setLiveUrl(streamManager.getLiveUrl());
                    for (LiveCallbacks.LiveSessionCallback l : each(LiveCallbacks.LiveSessionCallback.class)) {
                        l.onSessionConnected();
                    }
                });
            } catch (YouTubeJsonResponseException e) {
                YouTubeJsonError error = e.getErrorDetails();
                fail(() -> {
                    for (Listener l : each(Listener.class)) {
                        // YouTube error codes are mapped as follows: 401 asks for reauthorization,
                        // 403 reports live streaming as disabled, and any other code passes
                        // YouTube's message on.
                        if (error.getCode() == 401) {
                            l.onReauthRequired();
                        } else if (error.getCode() == 403) {
                            l.onLiveDisabled();
                        } else {
                            l.onStartFailedWithMessage(error.getMessage());
                        }
                    }
                });
            } catch (IOException e) {
                // A network failure tells start callbacks onConnectFailed and Listeners
                // onStartFailed, then ends the session through fail().
                fail(() -> {
                    for (LiveCallbacks.LiveStartCallback l : each(LiveCallbacks.LiveStartCallback.class)) {
                        l.onConnectFailed();
                    }
                    for (Listener l : each(Listener.class)) {
                        l.onStartFailed();
                    }
                });
            }
        });
    }

    /** Runs the error callbacks, then tells the session it failed. */
    private void fail(Runnable errorCallbacks) {
        ThreadUtils.runOnUiThread(() -> {
            // When stopStream has already ended the session, the error is dropped, so onSessionEnd
            // never follows onSessionStop. running is cleared before the callbacks run, so a
            // listener may call startStream again from inside them.
            if (!running) {
                return;
            }
            running = false;
            errorCallbacks.run();
            for (LiveCallbacks.LiveSessionCallback l : each(LiveCallbacks.LiveSessionCallback.class)) {
                l.onSessionEnd();
            }
        });
    }

    /** Ends the live on YouTube, or cancels a start still under way. */
    public void stopStream() {
        if (!running) {
            return;
        }
        // The flag and broadcast id are captured before the state is cleared, because the
        // background completion needs both. While a start is still under way, wasStreaming is
        // false, so no transition is sent here; instead the start's UI-thread step sees running
        // false and completes the broadcast itself.
        boolean wasStreaming = streaming;
        String broadcastId = streamManager.getBroadcastId();
        running = false;
        streaming = false;
        if (wasStreaming) {
            ThreadUtils.runOnBackground(() -> {
                try {
                    YoutubeApi.transition(broadcastId, "complete");
                } catch (Exception ignored) {
                }
            });
        }
        streamManager.clear();
        for (LiveCallbacks.LiveSessionCallback l : each(LiveCallbacks.LiveSessionCallback.class)) {
            l.onSessionStop();
        }
    }

    /**
     * Iterates over a copy of the list, so a listener that adds or removes listeners during a
     * dispatch does not disturb the loop. An object implementing several listener types appears in
     * every matching result.
     */
    private <T> List<T> each(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object l : new ArrayList<>(listeners)) {
            if (type.isInstance(l)) {
                result.add(type.cast(l));
            }
        }
        return result;
    }
}
