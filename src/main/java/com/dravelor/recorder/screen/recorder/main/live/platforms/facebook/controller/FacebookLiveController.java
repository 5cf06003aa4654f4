/*
 * Drives one Facebook live. startLive announces the session, then asks the API for a live video on
 * liveInfo's target, using its title and the stored privacy. On success it fills liveInfo with the
 * video id, stream address, key and permalink, then announces creation. On failure it announces
 * the failed connection, tells each registered listener and ends the session; started marks a
 * created video until stopLive clears it.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.controller;

import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.main.live.common.core.LiveSessionController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.FacebookLiveApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookConfigStore;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model.FacebookLiveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a Facebook live: creates the live video where the user chose to post and tells the screens
 * each step. Pushing the screen to the answered address is the live engine's part.
 */
public class FacebookLiveController extends LiveSessionController {

    public interface FacebookLiveListener {
        void onLackPermission();

        void onExit();

        void onError(Exception exception);

        void onStartFailed();
    }

    /**
     * The success callback writes the stream address and key into this object, so whoever passed
     * it in sees them.
     */
    private final FacebookLiveInfo liveInfo;
    private final List<FacebookLiveListener> listeners = new ArrayList<>();
    private boolean started;

    public FacebookLiveController(FacebookLiveInfo liveInfo) {
        this.liveInfo = liveInfo;
    }

    public void startLive() {
        notifySessionStart();
        FacebookLiveApi.create(liveInfo.getTargetId(), liveInfo.getLiveTitle(),
                FacebookConfigStore.getInstance().getPrivacy(), new FacebookLiveApi.LoginCallback() {
                    @Override
                    public void onSuccess(String liveVideoId, String url, String key) {
                        // Set before liveInfo is filled and creation is announced, so anything
                        // reacting to that announcement already sees isLiveStarted as true.
                        started = true;
                        liveInfo.setLiveVideoId(liveVideoId);
                        liveInfo.setHostUrl(url);
                        liveInfo.setSecretKey(key);
                        liveInfo.setPermalink(FacebookLiveApi.getPermalink(liveVideoId));
                        notifyLiveCreated();
                    }

                    @Override
                    public void onFailure() {
                        notifyConnectFailed();
                        // Loops over a copy, so a listener that removes itself in onStartFailed
                        // doesn't break the loop.
                        for (FacebookLiveListener listener : new ArrayList<>(listeners)) {
                            listener.onStartFailed();
                        }
                        notifySessionEnd();
                    }
                });
    }

    public void stopLive() {
        started = false;
        notifySessionStop();
    }

    public boolean isLiveStarted() {
        return started;
    }

    public boolean isLiving() {
        // Reads the recorder's global living flag rather than started, so it can differ from
        // isLiveStarted.
        return RecorderState.living;
    }

    public void addFacebookLiveListener(FacebookLiveListener listener) {
        listeners.add(listener);
    }

    public void removeFacebookLiveListener(FacebookLiveListener listener) {
        listeners.remove(listener);
    }
}
