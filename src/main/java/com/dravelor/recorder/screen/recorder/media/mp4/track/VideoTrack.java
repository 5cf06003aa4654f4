package com.dravelor.recorder.screen.recorder.media.mp4.track;

/**
 * A video track found by the MP4 parser: its handler name and its sample sizes (stsz).
 */
public class VideoTrack {
    public String name;
    public SampleTable sampleTable = new SampleTable();

    public static class SampleTable {
        public int count;
        public int[] entries = new int[0];
    }
}
