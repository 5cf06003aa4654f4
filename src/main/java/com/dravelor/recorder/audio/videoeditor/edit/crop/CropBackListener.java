package com.dravelor.recorder.audio.videoeditor.edit.crop;

/**
 * Told when the user leaves the crop screen with back.
 */
public interface CropBackListener {
    void onCropBack();
}
