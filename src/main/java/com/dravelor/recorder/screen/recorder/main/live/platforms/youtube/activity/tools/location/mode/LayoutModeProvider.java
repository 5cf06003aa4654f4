/*
 * Answers each LayoutMode question by reading the tool switches in YoutubeLiveConfig at call time,
 * with nothing cached. Changes saved there therefore take effect the next time the overlay or
 * dialog asks.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.location.mode;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.donation.config.YoutubeLiveConfig;

/**
 * The streamer's layout: the news notification and the goals show when those tools are on.
 */
public class LayoutModeProvider implements LayoutMode {
    private static final LayoutModeProvider instance = new LayoutModeProvider();

    public static LayoutMode getInstance() {
        return instance;
    }

    @Override
    public boolean isViewTwoVisible() {
        return YoutubeLiveConfig.getInstance().isNewsEnabled();
    }

    @Override
    public boolean isViewFourVisible() {
        // Callers OR this with isViewFourEnabled, so component 4 shows when either the
        // subscription goal or the donation goal is on.
        return YoutubeLiveConfig.getInstance().isSubscribeGoalEnabled();
    }

    @Override
    public boolean isViewFourEnabled() {
        return YoutubeLiveConfig.getInstance().isDonationGoalEnabled();
    }
}
