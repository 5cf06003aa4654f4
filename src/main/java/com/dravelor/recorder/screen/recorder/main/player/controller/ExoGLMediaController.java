package com.dravelor.recorder.screen.recorder.main.player.controller;

import android.content.Context;
import android.util.AttributeSet;

/** Controller of the GL player: the local player's controls, top row hidden. */
public class ExoGLMediaController extends MediaController {

    public ExoGLMediaController(Context context) {
        this(context, null);
    }

    public ExoGLMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        getChildAt(0).setVisibility(GONE);
    }
}
