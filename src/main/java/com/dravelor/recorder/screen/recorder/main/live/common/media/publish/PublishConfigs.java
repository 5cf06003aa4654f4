package com.dravelor.recorder.screen.recorder.main.live.common.media.publish;

/**
 * The stream a publisher sends: video size, frame rate and bit rates.
 */
public class PublishConfigs {
    public int width = 1280;
    public int height = 720;
    public int frameRate = 30;
    public int videoBitRate = 2500 * 1000;
    public int audioBitRate = 128 * 1000;

    public static PublishConfigs getDefault() {
        return new PublishConfigs();
    }
}
