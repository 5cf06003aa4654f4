package com.dravelor.recorder.audio.videoeditor.edit.crop;

/**
 * The photo editor's host, told by its tools: the crop ratio picked (1 free, any other 1:1) and
 * a brush stroke finished.
 */
public interface FragmentCallback {
    void onFlip(int orientation);

    void onBrushFinished();
}
