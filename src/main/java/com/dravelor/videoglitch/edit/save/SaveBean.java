package com.dravelor.videoglitch.edit.save;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravelor.videoglitch.edit.bean.VideoBean;

import java.util.ArrayList;

/**
 * One save request: its id (the time it was made), the source files, the edits, whether the
 * watermark goes on, the output path and the text overlays. The texts stay in memory with the
 * save queue; a parcelled copy (the result page's) carries the rest.
 */
public class SaveBean implements Parcelable {
    public final long id;
    public final String[] paths;
    public final VideoBean videoBean;
    public final boolean watermark;
    public final String path;
    public transient ArrayList texts;

    public SaveBean(long id, String[] paths, VideoBean videoBean, boolean watermark, String path, ArrayList texts) {
        this.id = id;
        this.paths = paths;
        this.videoBean = videoBean;
        this.watermark = watermark;
        this.path = path;
        this.texts = texts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeStringArray(paths);
        dest.writeParcelable(videoBean, flags);
        dest.writeInt(watermark ? 1 : 0);
        dest.writeString(path);
    }

    public static final Creator<SaveBean> CREATOR = new Creator<SaveBean>() {
        @Override
        public SaveBean createFromParcel(Parcel in) {
            return new SaveBean(in.readLong(), in.createStringArray(),
                    in.readParcelable(VideoBean.class.getClassLoader()), in.readInt() == 1, in.readString(), null);
        }

        @Override
        public SaveBean[] newArray(int size) {
            return new SaveBean[size];
        }
    };
}
