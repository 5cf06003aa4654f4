package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.manager;

import com.android.volley.VolleyError;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks.LiveSessionCallback;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks.LiveStartCallback;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.TwitchApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.config.TwitchLiveConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a Twitch live: creates it through the API (title, category, stream address) and tells the
 * screens each step. Pushing the screen to the address is the live engine's part.
 */
public class TwitchLiveManager {

    public interface LiveListener {
        void onLiveStarted();

        void onLiveStartFailed();

        void onLiveStartError(Exception exception);
    }

    private final TwitchLiveConfig config;
    private final List<LiveListener> liveListeners = new ArrayList<>();
    private final List<LiveSessionCallback> sessionCallbacks = new ArrayList<>();
    private final List<LiveStartCallback> startCallbacks = new ArrayList<>();
    private boolean connected;

    public TwitchLiveManager(TwitchLiveConfig config) {
        this.config = config;
    }

    public void startLive() {
        for (LiveSessionCallback callback : new ArrayList<>(sessionCallbacks)) {
            callback.onSessionStart();
        }
        TwitchApi.createLive(config.getAccessToken(), config.getStreamName(), config.getCategory(), "twlm",
                new TwitchApi.Callback<String>() {
                    @Override
                    public void onSuccess(String streamUrl) {
                        connected = true;
                        config.setStreamUrl(streamUrl);
                        for (LiveSessionCallback callback : new ArrayList<>(sessionCallbacks)) {
                            callback.onSessionConnected();
                        }
                        for (LiveStartCallback callback : new ArrayList<>(startCallbacks)) {
                            callback.onLiveCreated();
                        }
                    }

                    @Override
                    public void onError(int type, VolleyError error) {
                        for (LiveStartCallback callback : new ArrayList<>(startCallbacks)) {
                            callback.onConnectFailed();
                        }
                        for (LiveListener listener : new ArrayList<>(liveListeners)) {
                            listener.onLiveStartFailed();
                        }
                        endSession();
                    }
                });
    }

    public void stopLive() {
        connected = false;
        for (LiveSessionCallback callback : new ArrayList<>(sessionCallbacks)) {
            callback.onSessionStop();
        }
        endSession();
    }

    private void endSession() {
        for (LiveSessionCallback callback : new ArrayList<>(sessionCallbacks)) {
            callback.onSessionEnd();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isLiving() {
        return RecorderState.living;
    }

    public void addLiveListener(LiveListener listener) {
        liveListeners.add(listener);
    }

    public void removeLiveListener(LiveListener listener) {
        liveListeners.remove(listener);
    }

    public void addSessionCallback(LiveSessionCallback callback) {
        sessionCallbacks.add(callback);
    }

    public void removeSessionCallback(LiveSessionCallback callback) {
        sessionCallbacks.remove(callback);
    }

    public void addStartCallback(LiveStartCallback callback) {
        startCallbacks.add(callback);
    }

    public void removeStartCallback(LiveStartCallback callback) {
        startCallbacks.remove(callback);
    }
}
