/*
 * Holds one saved RTMP server and carries it between components as a Parcelable. The DAO fills
 * serverId after insert, and the Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.rtmp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved RTMP server: a row of the table "rtmp".
 */
public class RtmpServer implements Parcelable {
    /**
     * Stays 0 until the DAO writes back the id assigned on insert or read from a row.
     */
    private long serverId;
    private String serverUrl;
    private String password;
    private String name;

    public RtmpServer(String serverUrl, String password, String name) {
        this.serverUrl = serverUrl;
        this.password = password;
        this.name = name;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them: the long id, then url, password and
     * name. Changing one side without the other shifts every field.
     */
    protected RtmpServer(Parcel in) {
        serverId = in.readLong();
        serverUrl = in.readString();
        password = in.readString();
        name = in.readString();
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor.
        dest.writeLong(serverId);
        dest.writeString(serverUrl);
        dest.writeString(password);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild servers and arrays of servers from a Parcel.
     */
    public static final Creator<RtmpServer> CREATOR = new Creator<RtmpServer>() {
        @Override
        public RtmpServer createFromParcel(Parcel in) {
            return new RtmpServer(in);
        }

        @Override
        public RtmpServer[] newArray(int size) {
            return new RtmpServer[size];
        }
    };
}
