/*
 * A picked audio file, carrying a title and a duration next to its path. It travels as a
 * Parcelable that holds the path, then the title, then the duration.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker.model;

import android.os.Parcel;

import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;

/**
 * A picked audio track: its file, title and duration in ms. The music picker hands it back under
 * "SELECTED_MEDIAS".
 */
public class PickedMediaItem extends MediaItem {
    private final String title;
    private final long duration;

    public PickedMediaItem(String path, String title, long duration) {
        super(path);
        this.title = title;
        this.duration = duration;
    }

    protected PickedMediaItem(Parcel in) {
        super(in);
        // The reads must stay in the same order and use the same types as writeToParcel; a
        // mismatch shifts every value that follows.
        title = in.readString();
        duration = in.readLong();
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        // Written as a long to match readLong in the Parcel constructor.
        dest.writeLong(duration);
    }

    public static final Creator<PickedMediaItem> CREATOR = new Creator<PickedMediaItem>() {
        @Override
        public PickedMediaItem createFromParcel(Parcel in) {
            return new PickedMediaItem(in);
        }

        @Override
        public PickedMediaItem[] newArray(int size) {
            return new PickedMediaItem[size];
        }
    };
}
