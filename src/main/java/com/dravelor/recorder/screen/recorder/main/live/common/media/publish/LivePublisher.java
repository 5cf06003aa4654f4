// Stand-in for the live engine's publisher (screen capture, encoders and RTMP push), an engine not
// rebuilt here: there is no screen capture on this host, so preparing ends with ERROR_NO_CAPTURE.
package com.dravelor.recorder.screen.recorder.main.live.common.media.publish;

import android.content.Context;

import com.c.a.a.d_2;
import com.dravelor.recorder.screen.recorder.main.live.common.media.info.LiveInfo;

/**
 * Calls its publish listener synchronously on the caller's thread; with no listener set, prepare()
 * and startPublish() do nothing.
 */
public class LivePublisher {
    /**
     * The code handed to onPrepareEnd by prepare().
     */
    public static final int ERROR_NO_CAPTURE = 1;

    public interface OnDurationListener {
        void onDuration(long millis);
    }

    public interface OnPublishListener {
        void onLiveInfo(LiveInfo info, String error);

        void onPublishStart(LivePublisher worker);

        void onPublishStopped(LivePublisher worker, int streamId, long duration);

        void onPublishError(LivePublisher worker, String error, Exception ex);

        void onPublishPrepared(LivePublisher publishWorker);

        void onPrepareEnd(LivePublisher worker, int errorCode);

        void onConnectException(String path, Exception e);

        void onInterrupt();

        void onReconnectStart();

        void onReconnectSuccess(long used);

        void onReconnectFailed();
    }

    private OnPublishListener publishListener;
    private OnDurationListener durationListener;
    /**
     * Each publisher starts with its own fresh default config of 1280x720 at 30 fps.
     */
    private PublishConfigs config = PublishConfigs.getDefault();
    private boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setConfig(PublishConfigs config) {
        this.config = config;
    }

    /**
     * Replaces any earlier listener; null silences all reports.
     */
    public void setPublishListener(OnPublishListener listener) {
        this.publishListener = listener;
    }

    public void setDurationListener(OnDurationListener listener) {
        this.durationListener = listener;
    }

    /**
     * The listener must be set before this call, since the result is reported at once rather than
     * later.
     */
    public void prepare(Context context) {
        if (publishListener != null) {
            publishListener.onPrepareEnd(this, ERROR_NO_CAPTURE);
        }
    }

    /**
     * Reports failure through onPublishError with a message and an IllegalStateException;
     * onPublishStart is never called, and the session and context are not read.
     */
    public void startPublish(d_2 session, Context context) {
        if (publishListener != null) {
            publishListener.onPublishError(this, "no screen capture", new IllegalStateException("no screen capture"));
        }
    }

    /**
     * Makes no listener call, so onPublishStopped does not follow.
     */
    public void stop() {
    }
}
