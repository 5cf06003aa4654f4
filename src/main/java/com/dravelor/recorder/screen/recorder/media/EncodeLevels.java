package com.dravelor.recorder.screen.recorder.media;

/**
 * The recorder's encoder levels: 0 standard (pause, follows the orientation), 1 stable (pause),
 * 2 basic.
 */
public class EncodeLevels {
    public static final int[] LEVELS = {0, 1, 2};
}
