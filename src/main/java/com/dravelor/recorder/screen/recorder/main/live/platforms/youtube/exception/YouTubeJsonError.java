package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.exception;

/**
 * The "error" object of a YouTube API reply: its code and message.
 */
public class YouTubeJsonError {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
