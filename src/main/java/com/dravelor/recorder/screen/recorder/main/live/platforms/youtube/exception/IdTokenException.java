/*
 * Checked exception with an empty form and a message-plus-cause form; @Keep stops shrinking from
 * removing or renaming it.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception;

import android.support.annotation.Keep;

@Keep
public class IdTokenException extends Exception {

    public IdTokenException() {
        super();
    }

    public IdTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
