/*
 * Holds an edit's trim range and passes it between components as a Parcelable. setStart and setEnd
 * keep cutDuration equal to end minus start. setCutDuration can override that value until the next
 * bound change. The paired getters (getStartMs, getDurationMs, getTotalDurationMs) return the same
 * fields as their shorter names.
 */
package com.dravelor.videocore.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The trim range of the clips being edited, in milliseconds of the joined source: start and end of
 * the kept part, the source's total length and the last position shown to the text tool.
 */
public class CutInfo implements Parcelable {
    private int start;
    private int end;
    private long totalDuration;
    /**
     * A stored length of the kept range, not computed when it is read.
     */
    private long cutDuration;
    private long position;

    public CutInfo() {
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
        // Recomputed from both bounds on each set, so setting start before end can give a negative
        // length. For example, start 2000 with end still 0 gives -2000, then setEnd(8000) gives
        // 6000.
        cutDuration = end - start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
        cutDuration = end - start;
    }

    public int getStartMs() {
        return start;
    }

    public int getEndMs() {
        return end;
    }

    /** Length of the kept range. */
    public long getDurationMs() {
        return cutDuration;
    }

    public long getDuration() {
        return cutDuration;
    }

    /**
     * A value set here stays only until setStart or setEnd recomputes it.
     */
    public void setCutDuration(long cutDuration) {
        this.cutDuration = cutDuration;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public long getTotalDurationMs() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: two ints, then
        // three longs.
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeLong(totalDuration);
        dest.writeLong(cutDuration);
        dest.writeLong(position);
    }

    protected CutInfo(Parcel in) {
        start = in.readInt();
        end = in.readInt();
        totalDuration = in.readLong();
        // cutDuration is read back as written, not recomputed, so an overridden value survives the
        // parcel.
        cutDuration = in.readLong();
        position = in.readLong();
    }

    /**
     * The Parcelable mechanism looks up this CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<CutInfo> CREATOR = new Creator<CutInfo>() {
        @Override
        public CutInfo createFromParcel(Parcel in) {
            return new CutInfo(in);
        }

        @Override
        public CutInfo[] newArray(int size) {
            return new CutInfo[size];
        }
    };
}
