/*
 * Turns a range of a video into a GIF in the background and reports the outcome to a listener.
 * convert picks a timestamped file in the image folder, shows the progress view and hands the
 * GifConvertSession to ThreadUtils.execute. finish maps the session's result to success, failure
 * or cancellation on the UI thread. On success the file is registered as saved media and the
 * result screen opens before the listener hears of it.
 */
package com.dravelor.recorder.screen.recorder.main.videos.gifconvert;

import android.app.Activity;
import android.util.Pair;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.screen.recorder.main.common.LiveRecordingManager;
import com.dravelor.recorder.screen.recorder.main.videos.DuVideoEditResultActivity;
import com.dravelor.recorder.screen.recorder.main.videos.ui.VideoEditProgressView;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Runs a GifConvertSession off the main thread with the progress view shown, saves the GIF in the
 * screenshots folder and opens the result screen (type 4).
 */
public class GifConvertHelper {

    /**
     * Outcome of convert: a missing image folder is reported at once on the caller's thread, and
     * the other outcomes are posted to the UI thread.
     */
    public interface GifConvertListener {
        void onConvertSuccess();

        void onConvertCancelled();

        void onConvertFailed();
    }

    public static void convert(final Activity activity, final String videoPath, final Pair<Long, Long> range,
                               final GifConvertSession session, final VideoEditProgressView progressView,
                               final GifConvertListener listener) {
        String dir = StoragePaths.getImageDir();
        // No image folder: fail before showing progress or starting any background work.
        if (dir == null) {
            ToastUtils.show(R.string.durec_gif_convert_fail);
            listener.onConvertFailed();
            return;
        }
        // The name is the local time to the second, in the pattern yyyyMMdd_HHmmss, plus ".gif".
        final File output = new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                .format(new Date()) + ".gif");
        progressView.setProgress(0);
        progressView.show();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean done;
                try {
                    // range.first and range.second are the start and end in ms handed to the
                    // session.
                    done = session.convert(videoPath, range.first, range.second, output,
                            new GifConvertSession.ProgressListener() {
                                @Override
                                public void onProgress(int percent) {
                                    progressView.setProgress(percent);
                                }
                            });
                } catch (IOException | RuntimeException e) {
                    // Any exception counts as failure, including the session's IOException for a
                    // video with no frames; a false return is treated as cancellation.
                    finish(false, true);
                    return;
                }
                finish(done, false);
            }

            // done and failed are never both true: the catch passes (false, true) and the normal
            // path passes (done, false).
            private void finish(final boolean done, final boolean failed) {
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs through postOnUiThread, so the view and the listener are
                        // touched on the UI thread.
                        progressView.hide();
                        if (done) {
                            LiveRecordingManager.onMediaSaved(activity, output.getAbsolutePath(), false);
                            DuVideoEditResultActivity.start(activity, output.getAbsolutePath(), false, 4);
                            listener.onConvertSuccess();
                        } else if (failed) {
                            ToastUtils.show(R.string.durec_gif_convert_fail);
                            listener.onConvertFailed();
                        } else {
                            listener.onConvertCancelled();
                        }
                    }
                });
            }
        });
    }
}
