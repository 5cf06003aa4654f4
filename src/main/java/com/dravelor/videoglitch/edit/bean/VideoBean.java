package com.dravelor.videoglitch.edit.bean;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravelor.videocore.bean.CutInfo;

/**
 * The edits of the video on the cut screen: trim range, rotation, ratio and crop, speed, music and
 * its volume, and the source's size and frame rate.
 */
public class VideoBean implements Parcelable {
    private CutInfo cutInfo;
    private int width;
    private int height;
    private int frameRate;
    private int rotation;
    private int ratio;
    private int ratioIndex;
    private RectF cropRect;
    private float speed = 1f;
    private float volume = 1f;
    private AudioCutterBean audio;

    public VideoBean() {
    }

    public CutInfo getCutInfo() {
        return cutInfo;
    }

    public void setCutInfo(CutInfo cutInfo) {
        this.cutInfo = cutInfo;
    }

    /** The trim range: the cut info. */
    public CutInfo getTrimInfo() {
        return cutInfo;
    }

    /** The kept video (its range and length): the cut info. */
    public CutInfo getVideo() {
        return cutInfo;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** Index into CropRatios.RATIOS chosen on the ratio tool (frame of the output). */
    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    /** Index into CropRatios.ratios chosen on the crop tool. */
    public int getRatioIndex() {
        return ratioIndex;
    }

    public int getAppliedRatioIndex() {
        return ratioIndex;
    }

    public void setRatioIndex(int ratioIndex) {
        this.ratioIndex = ratioIndex;
    }

    /** Kept part of the frame, each side a fraction of the frame (0..1); null keeps it all. */
    public RectF getCropRect() {
        return cropRect;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public AudioCutterBean getAudio() {
        return audio;
    }

    public void setAudio(AudioCutterBean audio) {
        this.audio = audio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cutInfo, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(frameRate);
        dest.writeInt(rotation);
        dest.writeInt(ratio);
        dest.writeInt(ratioIndex);
        dest.writeParcelable(cropRect, flags);
        dest.writeFloat(speed);
        dest.writeFloat(volume);
        dest.writeParcelable(audio, flags);
    }

    protected VideoBean(Parcel in) {
        cutInfo = in.readParcelable(CutInfo.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
        frameRate = in.readInt();
        rotation = in.readInt();
        ratio = in.readInt();
        ratioIndex = in.readInt();
        cropRect = in.readParcelable(RectF.class.getClassLoader());
        speed = in.readFloat();
        volume = in.readFloat();
        audio = in.readParcelable(AudioCutterBean.class.getClassLoader());
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
