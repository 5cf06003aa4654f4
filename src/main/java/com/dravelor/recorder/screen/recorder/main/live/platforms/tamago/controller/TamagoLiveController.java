/*
 * Runs one live on the platform. startLive announces the session, asks the API to create the live,
 * and on the answer stores the stream address and tells the base class and then each listener. On
 * failure it reports the failure and ends the session. cancelLive clears the started flag and
 * stops the session.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.controller;

import com.android.volley.VolleyError;
import com.dravelor.recorder.screen.recorder.main.live.common.core.LiveSessionController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.TamagoAuthApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.settings.TamagoLiveSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a Tamago live: creates it through the API and tells the screens each step. Pushing the
 * screen to the answered address is the live engine's part.
 */
public class TamagoLiveController extends LiveSessionController {

    public interface TamagoLiveListener {
        void onLiveStarted();

        void onLiveStartFailed();

        void onLiveStartError(Exception e);
    }

    private final TamagoLiveSettings settings;
    private final List<TamagoLiveListener> listeners = new ArrayList<>();
    /**
     * True only after a successful create, and false again after cancelLive.
     */
    private boolean started;

    public TamagoLiveController(TamagoLiveSettings settings) {
        this.settings = settings;
    }

    public void startLive() {
        notifySessionStart();
        // The tag lets TamagoLiveHelper.release cancel this request.
        TamagoAuthApi.createLive(settings.getStreamName(), settings.getCategoryId(), "tmglc",
                new TamagoAuthApi.Callback<String>() {
                    @Override
                    public void onSuccess(String streamUrl) {
                        started = true;
                        // The address is stored before any listener is told, so listeners can read
                        // it from the settings.
                        settings.setStreamUrl(streamUrl);
                        notifyLiveCreated();
                        // Iterates over a copy so that a listener may remove itself during the
                        // callback without breaking the loop.
                        for (TamagoLiveListener listener : new ArrayList<>(listeners)) {
                            listener.onLiveStarted();
                        }
                    }

                    @Override
                    public void onError(int errorCode, VolleyError error) {
                        // The base class hears of the failure first, then the listeners, and the
                        // session is ended last.
                        notifyConnectFailed();
                        for (TamagoLiveListener listener : new ArrayList<>(listeners)) {
                            listener.onLiveStartFailed();
                        }
                        notifySessionEnd();
                    }
                });
    }

    public void cancelLive() {
        started = false;
        // Does not cancel a create request still in flight, so its answer can still arrive after
        // this call.
        notifySessionStop();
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
}
