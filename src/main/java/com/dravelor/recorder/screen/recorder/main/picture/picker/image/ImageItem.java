/*
 * A picked picture file; it adds nothing to MediaItem except its own Parcelable creator.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker.image;

import android.os.Parcel;

import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;

/**
 * A picked image.
 */
public class ImageItem extends MediaItem {
    public ImageItem(String path) {
        super(path);
    }

    protected ImageItem(Parcel in) {
        super(in);
    }

    /**
     * Unparcelling goes through MediaItem's constructor, so only the path is read back, but the
     * object comes back typed as ImageItem.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
