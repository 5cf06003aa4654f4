package com.dravelor.recorder.screen.recorder.main.live.common.event.error;

/**
 * A live error: the server's code and message.
 */
public class LiveErrorInfo {
    public final int code;
    public final String message;

    public LiveErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
