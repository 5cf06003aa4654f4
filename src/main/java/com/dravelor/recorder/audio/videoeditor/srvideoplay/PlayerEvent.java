package com.dravelor.recorder.audio.videoeditor.srvideoplay;

/**
 * Posted on EventBus by the player: the video ended, failed, or the player was closed.
 */
public class PlayerEvent {
    public static final int COMPLETED = 366006;
    public static final int ERROR = 366007;
    public static final int CLOSED = 366012;

    public final int code;

    public PlayerEvent(int code) {
        this.code = code;
    }
}
