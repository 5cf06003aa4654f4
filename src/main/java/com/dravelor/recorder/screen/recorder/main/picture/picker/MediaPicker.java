package com.dravelor.recorder.screen.recorder.main.picture.picker;

import android.app.Activity;
import android.content.Intent;

import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;

/**
 * Opens the media picker (MediaPickerActivity) for a result; the picks come back under
 * "SELECTED_MEDIAS". The filter may refuse an item (returning true) as it is tapped.
 */
public class MediaPicker {

    public interface Filter {
        boolean isRefused(int selectCount, MediaItem item);
    }

    private static Filter filter;

    private boolean showCamera;
    private int maxCount = 9;
    private boolean cropEnabled;
    private boolean videoEnabled = true;
    private int mode;

    public static MediaPicker create() {
        return new MediaPicker();
    }

    /** The filter of the picker opened last. */
    public static Filter getFilter() {
        return filter;
    }

    public MediaPicker setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public MediaPicker setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public MediaPicker setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
        return this;
    }

    public MediaPicker setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
        return this;
    }

    /** The picker's data type (1 photos). */
    public MediaPicker setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public MediaPicker setFilter(Filter f) {
        filter = f;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        // By name: the picker screen joins the build with the picker issue.
        Intent intent = new Intent().setClassName(activity, MediaPicker.class.getPackage().getName() + ".MediaPickerActivity");
        intent.putExtra("DATA_TYPE", videoEnabled ? mode : 1);
        intent.putExtra("MAX_COUNT", maxCount);
        intent.putExtra("SHOW_CAMERA", showCamera);
        intent.putExtra("CROP", cropEnabled);
        intent.putExtra("REQUEST_CODE", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
