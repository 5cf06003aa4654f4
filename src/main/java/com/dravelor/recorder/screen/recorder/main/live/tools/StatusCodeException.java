/*
 * Carries a status code as an IOException so it can pass through IO-throwing calls; code 404 gives
 * the message status error: 404.
 */
package com.dravelor.recorder.screen.recorder.main.live.tools;

import android.support.annotation.Keep;

import java.io.IOException;

/**
 * 这个类定义的数据用于记录statusCode
 */
@Keep
public class StatusCodeException extends IOException {
    private int mStatusCode;

    public StatusCodeException(int statusCode) {
        super("status error: " + statusCode);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
