package com.dravelor.recorder.screen.recorder;

/**
 * Attribute sets read by the recorder's custom views, index 0 being the one each reads.
 */
public class StyleableAttrs {
    /** maxHeight: the list's height limit. */
    public static final int[] DuMaxHeightRecyclerView = {android.R.attr.maxHeight};
    /** fontType: the typeface type TypefaceHelper gives. */
    public static final int[] FontTextView = {com.dravelor.recorder.audio.videoeditor.R.attr.fontType};
}
