package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.controller;

import com.android.volley.VolleyError;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks.LiveSessionCallback;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks.LiveStartCallback;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.TamagoAuthApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.settings.TamagoLiveSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a Tamago live: creates it through the API and tells the screens each step. Pushing the
 * screen to the answered address is the live engine's part.
 */
public class TamagoLiveController {

    public interface TamagoLiveListener {
        void onLiveStarted();

        void onLiveStartFailed();

        void onLiveStartError(Exception e);
    }

    private final TamagoLiveSettings settings;
    private final List<TamagoLiveListener> listeners = new ArrayList<>();
    private final List<LiveSessionCallback> sessionCallbacks = new ArrayList<>();
    private final List<LiveStartCallback> startCallbacks = new ArrayList<>();
    private boolean started;

    public TamagoLiveController(TamagoLiveSettings settings) {
        this.settings = settings;
    }

    public void startLive() {
        for (LiveSessionCallback callback : new ArrayList<>(sessionCallbacks)) {
            callback.onSessionStart();
        }
        TamagoAuthApi.createLive(settings.getStreamName(), settings.getCategoryId(), "tmglc",
                new TamagoAuthApi.Callback<String>() {
                    @Override
                    public void onSuccess(String streamUrl) {
                        started = true;
                        settings.setStreamUrl(streamUrl);
                        for (LiveSessionCallback callback : new ArrayList<>(sessionCallbacks)) {
                            callback.onSessionConnected();
                        }
                        for (LiveStartCallback callback : new ArrayList<>(startCallbacks)) {
                            callback.onLiveCreated();
                        }
                    }

                    @Override
                    public void onError(int errorCode, VolleyError error) {
                        for (LiveStartCallback callback : new ArrayList<>(startCallbacks)) {
                            callback.onConnectFailed();
                        }
                        for (TamagoLiveListener listener : new ArrayList<>(listeners)) {
                            listener.onLiveStartFailed();
                        }
                        for (LiveSessionCallback callback : new ArrayList<>(sessionCallbacks)) {
                            callback.onSessionEnd();
                        }
                    }
                });
    }

    public void cancelLive() {
        started = false;
        for (LiveSessionCallback callback : new ArrayList<>(sessionCallbacks)) {
            callback.onSessionStop();
            callback.onSessionEnd();
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void addListener(TamagoLiveListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TamagoLiveListener listener) {
        listeners.remove(listener);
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
