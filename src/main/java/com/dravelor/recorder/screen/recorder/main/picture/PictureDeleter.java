/*
 * The file is deleted on a background thread, then the callback runs on the main thread, once per
 * call.
 */
package com.dravelor.recorder.screen.recorder.main.picture;

import android.content.Context;
import android.provider.MediaStore;

import com.dravelor.recorder.screen.recorder.utils.FileUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.io.File;

/**
 * Deletes a picture file off the main thread, drops it from the media store and reports the
 * outcome on the main thread.
 */
public class PictureDeleter {

    public interface DeleteCallback {
        void onDeleted();

        void onDeleteFailed();
    }

    public static void delete(Context context, final String path, final DeleteCallback callback) {
        // Uses the application context so the background task does not hold on to the caller's
        // activity.
        final Context app = context.getApplicationContext();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final boolean deleted = FileUtils.delete(new File(path));
                // The media store row is removed only after the file itself is gone. It is matched
                // by its DATA column equal to the given path, so a row stored under a different
                // spelling of that path stays.
                if (deleted) {
                    app.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                }
                // Posted whether or not the deletion worked, so the callback can touch views. The
                // callback is called without a null check, so it must not be null.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deleted) {
                            callback.onDeleted();
                        } else {
                            callback.onDeleteFailed();
                        }
                    }
                });
            }
        });
    }
}
