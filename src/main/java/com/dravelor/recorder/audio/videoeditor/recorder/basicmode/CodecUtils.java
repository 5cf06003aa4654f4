/*
 * Turns a codec profile/level pair into text such as "profile 2/level 256", with both numbers
 * printed as raw integers.
 */
package com.dravelor.recorder.audio.videoeditor.recorder.basicmode;

import android.media.MediaCodecInfo;

/**
 * Readable names of codec settings.
 */
class CodecUtils {
    static String profileLevelToString(MediaCodecInfo.CodecProfileLevel profileLevel) {
        return "profile " + profileLevel.profile + "/level " + profileLevel.level;
    }
}
