package com.dravelor.recorder.screen.recorder.main.common;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands media the recorder saved to the media store, so galleries list it.
 */
public class LiveRecordingManager {
    public static void onMediaSaved(Context context, String path, boolean isVideo) {
        MediaScannerConnection.scanFile(context, new String[]{path},
                new String[]{isVideo ? "video/mp4" : path.endsWith(".gif") ? "image/gif" : "image/png"}, null);
    }

    /** A video the editor made: handed to the media store like a recording. */
    public static void notifyVideoCreated(Context context, String path, boolean hasAudio, boolean fromLive) {
        onMediaSaved(context, path, true);
    }

    public static void release() {
    }
}
