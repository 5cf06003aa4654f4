package com.dravelor.recorder.screen.recorder.main.picture.picker;

import android.app.Activity;
import android.content.Intent;

/**
 * Builds the intent of the media picker (MediaPickerActivity) and starts it for a result, which
 * comes back under "SELECTED_MEDIAS". Data type 0 lists videos, 2 pictures (the picker's own
 * values); a picker without videos lists pictures.
 */
public class MediaPicker {
    private static final int VIDEO = 0;
    private static final int PHOTO = 2;

    private final Intent intent = new Intent();
    private int dataType = VIDEO;

    public static MediaPicker builder() {
        return new MediaPicker();
    }

    public static MediaPicker create() {
        return new MediaPicker();
    }

    public MediaPicker setShowVideo(boolean show) {
        if (!show) {
            dataType = PHOTO;
        }
        return this;
    }

    public MediaPicker setMediaType(int type) {
        dataType = type;
        return this;
    }

    public MediaPicker setMaxCount(int count) {
        intent.putExtra("MAX_COUNT", count);
        return this;
    }

    public MediaPicker setMultiSelect(boolean multi) {
        return multi ? this : setMaxCount(1);
    }

    // The picker has no options for GIFs, the camera, previews or a least count.
    public MediaPicker setShowGif(boolean show) {
        return this;
    }

    public MediaPicker setShowCamera(boolean show) {
        return this;
    }

    public MediaPicker setCameraEnabled(boolean enabled) {
        return this;
    }

    public MediaPicker setPreviewEnabled(boolean enabled) {
        return this;
    }

    public MediaPicker setMinCount(int count) {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        intent.setClassName(activity, MediaPicker.class.getPackage().getName() + ".MediaPickerActivity");
        intent.putExtra("DATA_TYPE", dataType);
        intent.putExtra("REQUEST_CODE", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
