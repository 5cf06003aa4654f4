/*
 * Holds one media file's path, display name, type, byte size, modification time and optional
 * MetadataInfo, plus list state flags, and carries all of it across a Parcel. writeToParcel and
 * the private Parcel constructor write and read the same fields in the same order, so a field
 * added to one must be added at the same place in the other. Duration and resolution are derived
 * from the metadata object rather than stored.
 */
package com.dravelor.recorder.audio.videoeditor.picker;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.LocaleUtils;

/**
 * File Information, such as the path and its metadata
 */
public class MediaFileInfo implements Parcelable {
    public static final Parcelable.Creator<MediaFileInfo> CREATOR = new Parcelable.Creator<MediaFileInfo>() {
        @Override
        public MediaFileInfo createFromParcel(Parcel in) {
            return new MediaFileInfo(in);
        }

        @Override
        public MediaFileInfo[] newArray(int size) {
            return new MediaFileInfo[size];
        }
    };
    private String path;
    private String name;
    private int type;
    private long size;
    private MetadataInfo metadata;

    public long dateModified;
    /**
     * Starts at -1, and visible starts true, for objects built with the no-argument constructor;
     * both values survive parceling because they are written like every other field.
     */
    private int position = -1;
    private boolean hidden;
    private boolean visible = true;

    private boolean checked;

    private boolean selected;

    public MediaFileInfo() {

    }

    private MediaFileInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        type = in.readInt();
        size = in.readLong();
        dateModified = in.readLong();
        checked = in.readByte() != 0;
        // The nested MetadataInfo is read with its own class loader; a null metadata written by
        // writeToParcel comes back as null.
        metadata = in.readParcelable(MetadataInfo.class.getClassLoader());
        position = in.readInt();
        hidden = in.readByte() != 0;
        visible = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeLong(size);
        dest.writeLong(dateModified);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeParcelable(metadata, flags);
        dest.writeInt(position);
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;

        // A name is derived from the path only when none is set yet, so calling setName before
        // setPath keeps the explicit name, and a later setPath does not replace a name already
        // derived.
        if (name == null) {
            name = LocaleUtils.getFileName(path);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return Media duration
     */
    public long getDuration() {
        return metadata == null ? 0 : metadata.getDuration();
    }

    /**
     * @return Media resolution
     */
    public String getResolution() {
        // Width 1920 and height 1080 give "1920X1080"; without metadata this returns null, while
        // getDuration returns 0.
        return metadata == null ? null : (metadata.getWidth() + "X" + metadata.getHeight());
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMetadata(MetadataInfo metadata) {
        this.metadata = metadata;
    }

    public MetadataInfo getMetadata() {
        return metadata;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
