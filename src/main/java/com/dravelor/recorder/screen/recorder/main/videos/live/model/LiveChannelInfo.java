/*
 * Holds a channel's details for the live pages and passes them between components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same order: the four strings, the two
 * counts, status, five flags packed into one boolean array, liveType, then a 0 or 1 marker
 * followed by the donate fields only when donateInfo is set. Any field added to one side must be
 * added at the same place on the other.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A YouTube channel as the live pages show it, with the viewer's subscription to it and its
 * donate page.
 */
public class LiveChannelInfo implements Parcelable {
    public String channelId;
    public String name;
    public String description;
    public String avatarUrl;
    public long subscriberCount;
    public long viewCount;
    /** The user identity the page was opened with ("userIdentity", 200 when not given); 2xx shows the V badge. */
    public int status;
    public boolean subscriberCountHidden;
    public boolean subscribeButtonHidden;
    public boolean subscribeDisabled;
    public boolean subscribed;
    public boolean verified;
    public DonateInfo donateInfo;
    /** "live", "upcoming" or "none". */
    public String liveType;

    public LiveChannelInfo() {
    }

    protected LiveChannelInfo(Parcel in) {
        channelId = in.readString();
        name = in.readString();
        description = in.readString();
        avatarUrl = in.readString();
        subscriberCount = in.readLong();
        viewCount = in.readLong();
        status = in.readInt();
        // The length must stay 5 and the order must match the array written in writeToParcel, or
        // every flag after a change is shifted.
        boolean[] flags = new boolean[5];
        in.readBooleanArray(flags);
        subscriberCountHidden = flags[0];
        subscribeButtonHidden = flags[1];
        subscribeDisabled = flags[2];
        subscribed = flags[3];
        verified = flags[4];
        liveType = in.readString();
        // A 1 marker means a DonateInfo follows; on 0 donateInfo stays null, so a null one
        // survives the round trip.
        if (in.readInt() == 1) {
            donateInfo = new DonateInfo();
            donateInfo.enabled = in.readInt() == 1;
            donateInfo.url = in.readString();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(avatarUrl);
        dest.writeLong(subscriberCount);
        dest.writeLong(viewCount);
        dest.writeInt(status);
        dest.writeBooleanArray(new boolean[]{subscriberCountHidden, subscribeButtonHidden, subscribeDisabled, subscribed, verified});
        dest.writeString(liveType);
        // Writing the marker first lets the reader tell a missing DonateInfo from one whose
        // enabled is false.
        dest.writeInt(donateInfo == null ? 0 : 1);
        if (donateInfo != null) {
            dest.writeInt(donateInfo.enabled ? 1 : 0);
            dest.writeString(donateInfo.url);
        }
    }

    @Override
    public int describeContents() {
        // Nothing like a file descriptor is written, so no special contents are flagged.
        return 0;
    }

    public static final Creator<LiveChannelInfo> CREATOR = new Creator<LiveChannelInfo>() {
        @Override
        public LiveChannelInfo createFromParcel(Parcel in) {
            return new LiveChannelInfo(in);
        }

        @Override
        public LiveChannelInfo[] newArray(int size) {
            return new LiveChannelInfo[size];
        }
    };

    public boolean isVerified() {
        return verified;
    }

    /**
     * Returns the same flag as isVerified.
     */
    public boolean isOfficial() {
        return verified;
    }

    public String getLiveType() {
        return liveType;
    }
}
