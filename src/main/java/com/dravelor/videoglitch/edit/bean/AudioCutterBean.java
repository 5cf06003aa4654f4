/*
 * Holds a music file's path, fixed at construction, and the used range in milliseconds, and
 * carries them across a Parcel. writeToParcel and CREATOR must write and read path, start and end
 * in the same order, or the range comes back shifted.
 */
package com.dravelor.videoglitch.edit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * Background music for a video: the audio file and the part of it that is used (milliseconds).
 */
public class AudioCutterBean implements Parcelable {
    private final String path;
    private long startMs;
    private long endMs;

    public AudioCutterBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return new File(path).getName();
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    /**
     * No check is made here that startMs is before endMs; both stay 0 until this is called.
     */
    public void setRange(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(startMs);
        dest.writeLong(endMs);
    }

    public static final Creator<AudioCutterBean> CREATOR = new Creator<AudioCutterBean>() {
        @Override
        public AudioCutterBean createFromParcel(Parcel in) {
            AudioCutterBean bean = new AudioCutterBean(in.readString());
            // Java evaluates arguments left to right, so the first readLong gives startMs,
            // matching the write order.
            bean.setRange(in.readLong(), in.readLong());
            return bean;
        }

        @Override
        public AudioCutterBean[] newArray(int size) {
            return new AudioCutterBean[size];
        }
    };
}
