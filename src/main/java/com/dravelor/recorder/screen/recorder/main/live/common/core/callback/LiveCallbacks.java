package com.dravelor.recorder.screen.recorder.main.live.common.core.callback;

import com.dravelor.recorder.screen.recorder.main.live.common.core.error.LiveErrorInfo;

/**
 * What a live session tells its screens: the session's steps and how the start went.
 */
public class LiveCallbacks {

    public interface LiveSessionCallback {
        void onSessionStart();

        void onSessionConnected();

        void onSessionStop();

        void onSessionEnd();
    }

    public interface LiveStartCallback {
        void onNoPermission();

        void onConnectFailed();

        void onConnectError(Exception exception);

        void onLiveError(LiveErrorInfo errorInfo, String log);

        void onLiveCreated();
    }
}
