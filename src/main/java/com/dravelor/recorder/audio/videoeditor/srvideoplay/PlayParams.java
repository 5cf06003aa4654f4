package com.dravelor.recorder.audio.videoeditor.srvideoplay;

/**
 * Playback carried over to the full-screen player: the video, where it was and whether it
 * played.
 */
public class PlayParams {
    public String videoPath;
    public String videoTitle;
    public String videoLabel;
    public int position;
    public int state;
    public boolean autoPlay;
}
