/*
 * Opens a file with the platform MediaExtractor and scans the MIME type of each track;
 * getShareTarget turns the result into one of two labels.
 */
package com.dravelor.recorder.screen.recorder.main.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * Looks into a video's tracks with the platform extractor.
 */
public class MediaValidator {

    public static boolean hasAudio(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            // A failure to open or read the file, whether an IOException or a runtime error,
            // counts as no audio. The finally block releases the extractor on every path,
            // including the early return.
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                // Stops at the first audio track; for example, tracks "video/avc" then
                // "audio/mp4a-latm" return true at index 1. Tracks without a MIME type are
                // skipped.
                if (mime != null && mime.startsWith("audio/")) {
                    return true;
                }
            }
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            extractor.release();
        }
        return false;
    }

    /** "video_audio" for a video with sound, "video" without. */
    public static String getShareTarget(String path) {
        return hasAudio(path) ? "video_audio" : "video";
    }
}
