/*
 * A stateless singleton whose three answers are fixed at true, so with it the overlay and dialog
 * show and check components 2 and 4 whatever the stored tool settings are.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location.mode;

/**
 * The viewers' layout: every component has its place.
 */
public class DefaultLayoutMode implements LayoutMode {
    private static final DefaultLayoutMode instance = new DefaultLayoutMode();

    public static DefaultLayoutMode getInstance() {
        return instance;
    }

    @Override
    public boolean isViewTwoVisible() {
        return true;
    }

    @Override
    public boolean isViewFourVisible() {
        return true;
    }

    @Override
    public boolean isViewFourEnabled() {
        return true;
    }
}
