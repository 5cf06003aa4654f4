/*
 * Immutable width, height and duration of a media file, written to and read from a Parcel so it
 * can travel inside MediaFileInfo.
 */
package com.dravelor.recorder.audio.videoeditor.picker;

import android.os.Parcel;
import android.os.Parcelable;

public class MetadataInfo implements Parcelable {
    public final static Creator<MetadataInfo> CREATOR = new Creator<MetadataInfo>() {
        @Override
        public MetadataInfo createFromParcel(Parcel parcel) {
            return new MetadataInfo(parcel);
        }

        @Override
        public MetadataInfo[] newArray(int size) {
            return new MetadataInfo[size];
        }
    };
    //Media duration
    private final long duration;
    private final int width;
    private final int height;

    /**
     * Arguments come in width, height, duration order, which matches the parcel order but not the
     * field declaration order.
     */
    public MetadataInfo(int width, int height, long duration) {
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    private MetadataInfo(Parcel in) {
        // Must read in the order writeToParcel writes, two ints and then the long duration;
        // reordering either side corrupts every value read.
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
    }

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
