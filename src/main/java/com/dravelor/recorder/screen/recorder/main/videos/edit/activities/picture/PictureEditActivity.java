package com.dravelor.recorder.screen.recorder.main.videos.edit.activities.picture;

import android.content.Context;

import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;

import java.util.List;

/**
 * Rules of the picture layer shared by the edit screens: pictures are placed in fractions of the
 * frame; when the frame changes size they are laid out again on the new size.
 */
public class PictureEditActivity {

    public static void resizeOverlay(Context context, List<EditData.SnippetInfo> pictures, int width, int height) {
        if (pictures == null) {
            return;
        }
        for (EditData.SnippetInfo picture : pictures) {
            picture.frameWidth = width;
            picture.frameHeight = height;
        }
    }
}
