package com.dravelor.recorder.screen.recorder.main.live.common.event.callback;

import com.dravelor.recorder.screen.recorder.main.live.common.core.error.LiveErrorInfo;

/**
 * What a live session tells its screens.
 */
public class LiveCallbacks {

    /** The session's course. */
    public interface LiveSessionCallback {
        void onLiveStarted();

        void onLiveStopped();

        void onLiveFailed();

        void onCancelled();
    }

    /** Why a start went wrong; sent before LiveSessionCallback.onLiveFailed. */
    public interface LiveStartCallback {
        void onError(LiveErrorInfo error, String additionalParam);

        void onNoPermission();

        void onConnectFailed();

        void onMediaError(Exception e);

        void onFinishRequested();
    }
}
