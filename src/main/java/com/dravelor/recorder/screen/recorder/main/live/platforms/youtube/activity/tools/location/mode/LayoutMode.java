package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location.mode;

/**
 * Which live tool components a layout shows: 1 the donation ranking, 2 the news notification,
 * 4 the live goals.
 */
public interface LayoutMode {
    boolean isViewTwoVisible();

    boolean isViewFourVisible();

    boolean isViewFourEnabled();
}
