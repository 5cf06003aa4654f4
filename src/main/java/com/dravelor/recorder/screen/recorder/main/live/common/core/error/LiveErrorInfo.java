package com.dravelor.recorder.screen.recorder.main.live.common.core.error;

/**
 * Why a live session failed: a code and the server's message.
 */
public class LiveErrorInfo {
    public final int code;
    public final String message;

    public LiveErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
