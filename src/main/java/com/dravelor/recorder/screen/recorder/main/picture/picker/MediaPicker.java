package com.dravelor.recorder.screen.recorder.main.picture.picker;

import android.app.Activity;
import android.content.Intent;

import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the intent of the media picker (MediaPickerActivity) and starts it for a result, which
 * comes back under "SELECTED_MEDIAS". Data type 0 lists videos, 2 pictures (the picker's own
 * values); a picker without videos lists pictures, one without pictures videos.
 */
public class MediaPicker {

    /** Refuses an item (returning true) as it is tapped. */
    public interface Filter {
        boolean isRefused(int selectCount, MediaItem item);
    }

    private static Filter filter;
    private static final int VIDEO = 0;
    private static final int PHOTO = 2;

    private final Intent intent = new Intent();
    private int dataType = VIDEO;

    public static MediaPicker builder() {
        return new MediaPicker();
    }

    public static MediaPicker getInstance() {
        return new MediaPicker();
    }

    public static MediaPicker create() {
        return new MediaPicker();
    }

    public MediaPicker setImageEnabled(boolean enabled) {
        if (!enabled) {
            dataType = VIDEO;
        }
        return this;
    }

    public MediaPicker setShowVideo(boolean show) {
        if (!show) {
            dataType = PHOTO;
        }
        return this;
    }

    public MediaPicker setVideoEnabled(boolean enabled) {
        return setShowVideo(enabled);
    }

    public MediaPicker setFilter(Filter f) {
        filter = f;
        return this;
    }

    // The picker has no options for GIFs, the camera, cropping, features, modes, previews, a least count or a title resource.
    public MediaPicker setCropEnabled(boolean enabled) {
        return this;
    }

    public MediaPicker setMode(int mode) {
        return this;
    }

    public MediaPicker setGifEnabled(boolean enabled) {
        return this;
    }

    public MediaPicker setShowGif(boolean show) {
        return setGifEnabled(show);
    }

    public MediaPicker setCameraEnabled(boolean enabled) {
        return this;
    }

    public MediaPicker setShowCamera(boolean show) {
        return setCameraEnabled(show);
    }

    public MediaPicker setFeatureType(int type) {
        return this;
    }

    /** Type 2 lists pictures, as the picker's data type does; the others keep videos. */
    public MediaPicker mediaType(int type) {
        if (type == PHOTO) {
            dataType = PHOTO;
        }
        return this;
    }

    public MediaPicker setMediaType(int type) {
        return mediaType(type);
    }

    public MediaPicker previewEnabled(boolean enabled) {
        return this;
    }

    public MediaPicker setPreviewEnabled(boolean enabled) {
        return previewEnabled(enabled);
    }

    public MediaPicker setMinCount(int count) {
        return this;
    }

    public MediaPicker setTitle(int titleRes) {
        return this;
    }

    public MediaPicker title(String title) {
        intent.putExtra("TOOL_BAR_STRING", title);
        return this;
    }

    public MediaPicker singleSelect(boolean single) {
        return single ? maxCount(1) : this;
    }

    public MediaPicker setMultiSelect(boolean multi) {
        return singleSelect(!multi);
    }

    public MediaPicker maxCount(int count) {
        intent.putExtra("MAX_COUNT", count);
        return this;
    }

    public MediaPicker setMaxCount(int count) {
        return maxCount(count);
    }

    /** The media already chosen, shown as selected. */
    public MediaPicker setSelectedMedias(List<? extends MediaItem> medias) {
        ArrayList<String> paths = new ArrayList<>();
        if (medias != null) {
            for (MediaItem media : medias) {
                paths.add(media.getPath());
            }
        }
        intent.putStringArrayListExtra("ORIGINAL_MEDIAS", paths);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        intent.setClassName(activity, "com.dravelor.recorder.screen.recorder.main.picture.picker.MediaPickerActivity");
        intent.putExtra("DATA_TYPE", dataType);
        intent.putExtra("REQUEST_CODE", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
