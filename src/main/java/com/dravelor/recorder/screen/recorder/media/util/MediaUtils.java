package com.dravelor.recorder.screen.recorder.media.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Track formats of a media file read with the platform extractor.
 */
public class MediaUtils {

    /** [0] the first audio track's format, [1] the first video track's; null where none. */
    public static MediaFormat[] getTrackFormats(String path) {
        MediaFormat[] formats = new MediaFormat[2];
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("audio/") && formats[0] == null) {
                    formats[0] = format;
                } else if (mime.startsWith("video/") && formats[1] == null) {
                    formats[1] = format;
                }
            }
        } catch (Exception e) {
            // unreadable: no formats
        } finally {
            extractor.release();
        }
        return formats;
    }
}
