/*
 * Subclass of the video edit screen whose only addition is a static launcher that opens the editor
 * for a given video path, tagged with where the request came from.
 */
package com.dravelor.recorder.screen.recorder.main.shortcut;

import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.VideoEditActivity;

public class VideoEdit2Activity extends VideoEditActivity {

    public static void start(Context ctx, String videoPath, String from) {
        Intent intent = new Intent(ctx, VideoEdit2Activity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra("from", from);
        // NEW_TASK allows a non-activity context to start it, and CLEAR_TOP drops activities above
        // an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
