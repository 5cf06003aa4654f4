package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.robot.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A custom reply of the message robot: its text, sent every duration ms while enabled. The id is
 * the time it was made.
 */
public class ReplyItem implements Parcelable {
    public long id;
    public String text;
    public boolean enabled = true;
    public long duration;

    public ReplyItem() {
    }

    public ReplyItem(ReplyItem other) {
        update(other);
        id = other.id;
    }

    /** Takes the other item's text, state and duration. */
    public void update(ReplyItem other) {
        text = other.text;
        enabled = other.enabled;
        duration = other.duration;
    }

    protected ReplyItem(Parcel in) {
        id = in.readLong();
        text = in.readString();
        enabled = in.readByte() != 0;
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReplyItem> CREATOR = new Creator<ReplyItem>() {
        @Override
        public ReplyItem createFromParcel(Parcel in) {
            return new ReplyItem(in);
        }

        @Override
        public ReplyItem[] newArray(int size) {
            return new ReplyItem[size];
        }
    };

    @Override
    public String toString() {
        return "ReplyItem{" + id + ", " + text + ", " + enabled + ", " + duration + "}";
    }
}
