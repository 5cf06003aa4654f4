/*
 * Deletes a recording file and, only when the delete worked, runs FileUtils.scanMediaDir on its
 * folder, broadcasts ACTION_DELETE_VIDEO inside the app with the path, then reports success; a
 * missing file or a failed delete only reports failure.
 */
package com.dravelor.recorder.screen.recorder.main.videos;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.dravelor.recorder.screen.recorder.utils.FileUtils;

import java.io.File;

/**
 * Deletes a recording and tells the open screens (action DELETE_VIDEO with "key_video_path").
 */
public class VideoDeleteHelper {

    public static final String ACTION_DELETE_VIDEO = "com.dravelor.recorder.screen.recorder.action.DELETE_VIDEO";

    public interface DeleteCallback {
        void onDeleteSuccess();

        void onDeleteFail();
    }

    public static void delete(Context context, String path, DeleteCallback callback) {
        File file = new File(path);
        // exists() is checked first, so a missing path never reaches FileUtils.delete and counts
        // as a failure.
        if (file.exists() && FileUtils.delete(file)) {
            FileUtils.scanMediaDir(file.getParent());
            Intent intent = new Intent(ACTION_DELETE_VIDEO);
            intent.putExtra("key_video_path", path);
            // LocalBroadcastManager queues the intent for the main thread, so when this runs on
            // the main thread the receivers run after onDeleteSuccess and after this method
            // returns.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            if (callback != null) {
                callback.onDeleteSuccess();
            }
        } else if (callback != null) {
            callback.onDeleteFail();
        }
    }
}
