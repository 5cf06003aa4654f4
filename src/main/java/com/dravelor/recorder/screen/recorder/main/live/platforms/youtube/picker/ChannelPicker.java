package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.picker;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.category.CategoryDialog;

/**
 * Picks the game most often played, from the live categories.
 */
public class ChannelPicker extends CategoryDialog {

    public ChannelPicker(Context context) {
        super(context);
    }
}
