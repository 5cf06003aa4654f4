package com.dravelor.recorder.audio.videoeditor.edit.crop;

/**
 * Told the crop selection's new size (in image pixels) while it is dragged.
 */
public interface CropChangeListener {
    void onSizeChanged(int width, int height);
}
