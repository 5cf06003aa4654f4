package com.dravelor.recorder.screen.recorder;

import com.dravelor.recorder.audio.videoeditor.R;

/**
 * Attribute sets of the recorder's player views.
 */
public class AttrResources {
    public static class StyleableAttrs {
        /** background colour, inner background colour, inner drawable, max, progress, progress colour, progress width, starting degree. */
        public static final int[] CircleProgressBar = R.styleable.CircleProgressBar;
    }
}
