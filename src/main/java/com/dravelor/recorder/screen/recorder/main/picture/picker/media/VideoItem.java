/*
 * A picked video file, carrying its frame width and height next to the path, and able to travel as
 * a Parcelable.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker.media;

import android.os.Parcel;

/**
 * A picked video, with its frame size (0 when unknown).
 */
public class VideoItem extends MediaItem {
    private int width;
    private int height;

    /**
     * Width and height are left at 0 here, which is the value for a frame size that is not known.
     */
    public VideoItem(String path) {
        super(path);
    }

    public VideoItem(String path, int width, int height) {
        super(path);
        this.width = width;
        this.height = height;
    }

    protected VideoItem(Parcel in) {
        super(in);
        // These must be read in the order writeToParcel writes them: path, then width, then
        // height.
        width = in.readInt();
        height = in.readInt();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The path is written first, which is the order the Parcel constructor relies on.
        super.writeToParcel(dest, flags);
        dest.writeInt(width);
        dest.writeInt(height);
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
