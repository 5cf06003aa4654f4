/*
 * Holds the sound track's encoder settings. Recorder's AudioEncoder passes codecName to
 * BaseEncoder, takes its format from createMediaFormat, and sizes its AudioRecord from sampleRate
 * and channelCount.
 */
package com.dravelor.recorder.audio.videoeditor.recorder.basicmode;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import unnamed.MediaCodecUtils;

/**
 * The sound track's encoder settings.
 */
public class AudioConfig {
    final String codecName;
    final String mimeType;
    final int bitRate;
    final int sampleRate;
    final int channelCount;

    public AudioConfig(String codecName, String mimeType, int bitRate, int sampleRate, int channelCount) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    /** The first encoder of the type, or null when the device has none. */
    public static MediaCodecInfo findEncoder(String mimeType) {
        MediaCodecInfo[] encoders = MediaCodecUtils.findEncoders(mimeType);
        // Only the first match is returned, and a null array from findEncoders gives null.
        return encoders == null ? null : encoders[0];
    }

    MediaFormat createMediaFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        // The AAC Low Complexity profile is set for every config, whatever mimeType holds.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }
}
