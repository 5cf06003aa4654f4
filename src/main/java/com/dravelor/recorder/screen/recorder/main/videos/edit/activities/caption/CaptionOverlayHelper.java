package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.caption;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;

import java.util.List;

/**
 * Captions are placed in fractions of the frame; when the frame changes size (crop, rotation,
 * background) their text is laid out again on the new size.
 */
public class CaptionOverlayHelper {

    public static void resizeOverlay(Context context, List<EditData.Subtitle> subtitles, int width, int height) {
        if (subtitles == null) {
            return;
        }
        for (EditData.Subtitle subtitle : subtitles) {
            subtitle.frameWidth = width;
            subtitle.frameHeight = height;
        }
    }
}
