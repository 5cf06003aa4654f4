package com.dravelor.recorder.screen.recorder.main.picture.picker.media;

import android.os.Parcel;

/**
 * A picked video.
 */
public class VideoItem extends MediaItem {
    public VideoItem(String path) {
        super(path);
    }

    protected VideoItem(Parcel in) {
        super(in);
    }

    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
