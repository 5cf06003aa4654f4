/*
 * Checked exception built bare or with a message and cause; unlike its neighbours it carries no
 * @Keep.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception;

public class LiveChatException extends Exception {

    public LiveChatException() {
        super();
    }

    public LiveChatException(String message, Throwable cause) {
        super(message, cause);
    }
}
