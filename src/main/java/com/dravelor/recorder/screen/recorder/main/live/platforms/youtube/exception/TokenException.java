/*
 * Checked exception offering an empty constructor and a message-plus-cause one, kept intact by
 * @Keep.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception;

import android.support.annotation.Keep;

@Keep
public class TokenException extends Exception {

    public TokenException() {
        super();
    }

    public TokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
