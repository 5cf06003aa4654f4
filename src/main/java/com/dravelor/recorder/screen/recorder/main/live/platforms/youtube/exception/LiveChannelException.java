/*
 * Checked exception built either bare or with a message and a cause; @Keep preserves it when the
 * code is shrunk.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception;

import android.support.annotation.Keep;

/**
 * 直播channel异常
 */
@Keep
public class LiveChannelException extends Exception {

    public LiveChannelException() {
        super();
    }

    public LiveChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
