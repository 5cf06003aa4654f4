/*
 * A picked file, known only by its path, that can be passed between components as a Parcelable.
 * Subclasses write their own fields after the path and read them back in that same order.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked media file; the picker hands a list of them back under "SELECTED_MEDIAS".
 */
public class MediaItem implements Parcelable {
    /**
     * Null is accepted here; writeString and readString carry a null path through a Parcel
     * unchanged.
     */
    private final String path;

    public MediaItem(String path) {
        this.path = path;
    }

    protected MediaItem(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    /** The file's size in bytes. */
    public long getSize() {
        // Checked on disk on every call, so the value follows the file; File.length gives 0 when
        // the file does not exist.
        return new java.io.File(path).length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first and then append their own fields, so the path is always the
        // first value in the parcel.
        dest.writeString(path);
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
