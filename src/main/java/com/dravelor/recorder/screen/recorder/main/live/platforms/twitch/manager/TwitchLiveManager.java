/*
 * Drives the start of a Twitch live. startLive tells the base controller the session began, then
 * calls TwitchApi.createLive with the config's token, title and category. On success it stores the
 * returned RTMP URL, sets connected, signals creation and tells each LiveListener. On failure it
 * signals the connect failure, tells the listeners, and ends the session. stopLive only clears the
 * flag and signals a stop; it makes no API call.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.manager;

import com.android.volley.VolleyError;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.main.live.common.core.LiveSessionController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.TwitchApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.config.TwitchLiveConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a Twitch live: creates it through the API (title, category, stream address) and tells the
 * screens each step. Pushing the screen to the address is the live engine's part.
 */
public class TwitchLiveManager extends LiveSessionController {

    /** The multicast live tells these too (MulticastConfig), with onNeedLogin for a signed-out account. */
    public interface LiveListener {
        /**
         * Optional callbacks have empty defaults. A listener must implement only the two failure
         * callbacks.
         */
        default void onLiveStarted() {
        }

        void onLiveStartFailed();

        void onLiveStartError(Exception exception);

        default void onNeedLogin() {
        }
    }

    private final TwitchLiveConfig config;
    private final List<LiveListener> liveListeners = new ArrayList<>();
    /**
     * Set true only by a successful create and false only by stopLive, so a failed start leaves
     * its previous value.
     */
    private boolean connected;

    public TwitchLiveManager(TwitchLiveConfig config) {
        this.config = config;
    }

    public void startLive() {
        // Signalled before the request is queued, so the base controller sees the start even when
        // the request later fails.
        notifySessionStart();
        TwitchApi.createLive(config.getAccessToken(), config.getStreamName(), config.getCategory(), "twlm",
                new TwitchApi.Callback<String>() {
                    @Override
                    public void onSuccess(String streamUrl) {
                        connected = true;
                        // Stored before any notification, so code reacting to notifyLiveCreated or
                        // onLiveStarted already finds the URL in the config.
                        config.setStreamUrl(streamUrl);
                        notifyLiveCreated();
                        // Iterates over a copy, so a listener may add or remove listeners during
                        // its callback without a ConcurrentModificationException.
                        for (LiveListener listener : new ArrayList<>(liveListeners)) {
                            listener.onLiveStarted();
                        }
                    }

                    @Override
                    public void onError(int type, VolleyError error) {
                        notifyConnectFailed();
                        for (LiveListener listener : new ArrayList<>(liveListeners)) {
                            listener.onLiveStartFailed();
                        }
                        // The session is ended only after the failure signals have run.
                        notifySessionEnd();
                    }
                });
    }

    public void stopLive() {
        connected = false;
        notifySessionStop();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Reads the global RecorderState.living rather than this manager's connected flag, so the two
     * can disagree.
     */
    public boolean isLiving() {
        return RecorderState.living;
    }

    public void addLiveListener(LiveListener listener) {
        // Nothing prevents duplicates: a listener added twice is called twice.
        liveListeners.add(listener);
    }

    public void removeLiveListener(LiveListener listener) {
        liveListeners.remove(listener);
    }
}
