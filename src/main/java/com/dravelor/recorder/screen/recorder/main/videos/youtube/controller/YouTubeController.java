package com.dravelor.recorder.screen.recorder.main.videos.youtube.controller;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The controls shown over a YouTube player.
 */
public abstract class YouTubeController extends FrameLayout {

    public YouTubeController(Context context) {
        super(context);
    }

    /** Offers the next video: its title and cover. */
    public abstract void showNextVideoPrompt(String title, String coverUrl);

    public abstract void setControlsState(boolean hasNext, boolean hasPrevious);
}
