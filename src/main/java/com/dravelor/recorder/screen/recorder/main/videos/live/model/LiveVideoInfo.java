/*
 * Carries one video between screens as a Parcelable and nests its channel with writeParcelable;
 * reads must follow the write order exactly. equals and hashCode look only at videoId, so a copy
 * with a new title or live state still matches the old entry in a list or set.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A channel's live or past live: its video id, title, cover and whether it is on air now; two
 * entries with the same video id are the same video.
 */
public class LiveVideoInfo implements Parcelable {
    public String videoId;
    public String title;
    public String thumbnailUrl;
    public boolean isLive;
    public String liveChatId;
    public LiveChannelInfo channel;
    public int source;
    public int type;

    public LiveVideoInfo() {
    }

    protected LiveVideoInfo(Parcel in) {
        videoId = in.readString();
        title = in.readString();
        thumbnailUrl = in.readString();
        // The flag travels as an int, 1 for true and 0 for false.
        isLive = in.readInt() == 1;
        liveChatId = in.readString();
        // The channel's class loader is passed so its creator can be found; a channel written as
        // null reads back as null.
        channel = in.readParcelable(LiveChannelInfo.class.getClassLoader());
        source = in.readInt();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(title);
        dest.writeString(thumbnailUrl);
        dest.writeInt(isLive ? 1 : 0);
        dest.writeString(liveChatId);
        dest.writeParcelable(channel, flags);
        dest.writeInt(source);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveVideoInfo> CREATOR = new Creator<LiveVideoInfo>() {
        @Override
        public LiveVideoInfo createFromParcel(Parcel in) {
            return new LiveVideoInfo(in);
        }

        @Override
        public LiveVideoInfo[] newArray(int size) {
            return new LiveVideoInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Uses TextUtils.equals, so two entries with null ids are equal.
        return o instanceof LiveVideoInfo && TextUtils.equals(videoId, ((LiveVideoInfo) o).videoId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: two null ids are equal and both hash to 0.
        return videoId == null ? 0 : videoId.hashCode();
    }
}
