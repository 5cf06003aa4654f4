package com.dravelor.recorder.audio.videoeditor.edit.crop;

import android.net.Uri;

/**
 * Told by a CropController: the picture loaded, the shown picture changed, the result was saved
 * or could not be.
 */
public interface CropChangeListener2 {
    void onImageLoaded(Uri uri);

    void refreshCropImage();

    void onSaveSucceed(String path);

    void onSaveError(Throwable error);
}
