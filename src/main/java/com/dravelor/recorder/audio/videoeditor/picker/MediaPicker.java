package com.dravelor.recorder.audio.videoeditor.picker;

import android.content.Context;

import java.util.List;

/**
 * Loads the saved media of one type (see FileScanner) for a picking screen.
 */
public class MediaPicker {
    public interface MediaPickerListener {
        void onMediaPicked(List<MediaItem> items);
    }

    public static void loadMedia(Context context, int type, final MediaPickerListener listener) {
        FileScanner.scan(context, type, new FileScanner.FileScanListener() {
            @Override
            public void onMediaLoaded(List<MediaItem> items) {
                listener.onMediaPicked(items);
            }
        });
    }
}
