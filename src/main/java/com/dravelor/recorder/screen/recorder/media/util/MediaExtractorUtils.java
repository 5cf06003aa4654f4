package com.dravelor.recorder.screen.recorder.media.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's encoders, read once at start, and the basic facts of a media file's tracks.
 */
public class MediaExtractorUtils {

    private static List<String> encoderTypes;

    /** Reads the MIME types the device's encoders take. */
    public static synchronized void init() {
        if (encoderTypes != null) {
            return;
        }
        List<String> types = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    types.add(type.toLowerCase());
                }
            }
        }
        encoderTypes = types;
    }

    /** True when the device has an encoder for the MIME type (e.g. "video/avc"). */
    public static boolean hasEncoder(String mime) {
        init();
        return encoderTypes.contains(mime.toLowerCase());
    }

    /**
     * Per track "&lt;i&gt;.mime", and for video "&lt;i&gt;.width"/"&lt;i&gt;.height", plus
     * "duration" in microseconds and "tracks"; only "error" when the file cannot be read.
     */
    public static Map<String, String> getBasicMetaData(String path) {
        Map<String, String> data = new HashMap<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            long duration = 0;
            int count = extractor.getTrackCount();
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                data.put(i + ".mime", format.getString(MediaFormat.KEY_MIME));
                if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                    data.put(i + ".width", String.valueOf(format.getInteger(MediaFormat.KEY_WIDTH)));
                    data.put(i + ".height", String.valueOf(format.getInteger(MediaFormat.KEY_HEIGHT)));
                }
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
            data.put("tracks", String.valueOf(count));
            data.put("duration", String.valueOf(duration));
        } catch (IOException e) {
            data.put("error", String.valueOf(e.getMessage()));
        } finally {
            extractor.release();
        }
        return data;
    }
}
