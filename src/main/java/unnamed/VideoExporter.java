/*
 * Collects export settings through chained setters, then start2 runs the export on a new thread.
 * That thread resets ExportError, reports progress 0, makes sure the output directory exists, and
 * builds a MediaExporter that shares the cancelled flag. It fills defaults for the filter, fill
 * mode and bitrate, then passes everything to export. All callbacks run on that thread. On failure
 * it reports onError with the ExportError code and deletes the partial file; on success it reports
 * onComplete with whether the worker has audio. cancel only sets the flag, which is checked at
 * fixed points in the run.
 */
package unnamed;

import android.graphics.RectF;

import com.dravelor.videocore.bean.ClipItem;
import com.dravelor.videocore.bean.MultiVideoTrimInfo;
import com.dravelor.videocore.filter.DefaultFilter;
import com.dravelor.videocore.filter.VideoFilter;
import com.dravelor.videocore.save.ExportError;
import com.dravelor.videocore.save.FillMode;
import com.dravelor.videocore.save.FillModeCustomItem;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoExporter {
    private static final String TAG = "adf";

    private final String[] inputPaths;
    private final String outputPath;

    private int bitrate = -1;
    private boolean fullPlayback = false;
    private int rotation = 0;
    private FillMode fillMode = FillMode.PRESERVE_ASPECT_FIT;
    private float speed = 1.0f;
    private boolean muted = false;
    private boolean mirrored = false;
    private float scale = 1f;

    private Callback callback;
    private TimeListener timeListener;
    private Dimensions outputSize;
    private VideoFilter filter;
    private List<ClipItem> clips;

    private boolean audioEnabled;
    private VideoOverlay overlay;

    private float translateX;
    private float translateY;
    private RectF cropRect;
    private MultiVideoTrimInfo trimInfo;
    /**
     * Stays at -1 until setTrim is called.
     */
    private long trimStartUs = -1;
    private FillModeCustomItem customFillMode;

    /**
     * Shared with the MediaExporter, so cancel is also seen inside the export.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private MediaExporter worker;

    public VideoExporter(String[] inputPaths, String outputPath, int outputWidth, int outputHeight) {
        this.inputPaths = inputPaths;
        this.outputPath = outputPath;
        this.outputSize = new Dimensions(outputWidth, outputHeight);
    }

    public VideoExporter setFilter(VideoFilter filter) {
        this.filter = filter;
        return this;
    }

    public VideoExporter setClips(List<ClipItem> clips) {
        this.clips = clips;
        return this;
    }

    public VideoExporter setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
        return this;
    }

    public VideoExporter setOverlay(VideoOverlay overlay) {
        this.overlay = overlay;
        return this;
    }

    public VideoExporter setTranslation(float x, float y) {
        translateX = x;
        translateY = y;
        return this;
    }

    public VideoExporter setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public VideoExporter setCropRect(RectF rect) {
        cropRect = rect;
        return this;
    }

    public VideoExporter enableFullPlayback() {
        this.fullPlayback = true;
        return this;
    }

    public VideoExporter setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public VideoExporter setFillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public VideoExporter setTrim(MultiVideoTrimInfo trimInfo, long trimStartMs) {
        this.trimInfo = trimInfo;
        // Converts milliseconds to microseconds: 1,500 becomes 1,500,000.
        this.trimStartUs = trimStartMs * 1000;
        return this;
    }

    public VideoExporter setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public VideoExporter setTimeListener(TimeListener timeListener) {
        this.timeListener = timeListener;
        return this;
    }

    public VideoExporter setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    /**
     * Returns at once without waiting for the export. worker is assigned later, on the background
     * thread.
     */
    public VideoExporter start2() {
        new Thread() {
            @Override
            public void run() {
                ExportError.reset();

                if(callback != null) {
                    callback.onProgress(0);
                }

                File outFile = new File(outputPath);
                File dir = outFile.getAbsoluteFile().getParentFile();

                // Goes on if the directory exists. Otherwise it tries mkdirs and fails with code
                // 8881 if that fails or the directory is still absent.
                if(!dir.exists() && (!dir.mkdirs() || !dir.exists())) {
                    if(callback != null) {
                        callback.onError(8881, new IOException
                                ("Can't write"));
                    }
                    return;
                }

                // When true, isCancelled has already fired onCancelled and deleted the output, so
                // returning here is enough.
                if(isCancelled()) return;

                worker = new MediaExporter(cancelled);

                worker.setTimeListener(timeListener);

                worker.setProgressListener(new MediaExporter.ExportProgressListener() {

                    @Override
                    public void onProgress(int progress) {
                        if(callback != null) {
                            callback.onProgress(progress);
                        }
                    }

                });

                worker.setInputPaths(inputPaths);

                // These defaults overwrite the fields, so they stay in place for any later start2
                // on the same instance.
                if(filter == null) {
                    filter = new DefaultFilter();
                }

                if(fillMode == null) {
                    fillMode = FillMode.PRESERVE_ASPECT_FIT;
                }

                // A non-null customFillMode always overrides the chosen mode with CUSTOM.
                if(customFillMode != null) {
                    fillMode = FillMode.CUSTOM;
                }

                try {
                    // Only a negative bitrate is estimated, from the output size.
                    if(bitrate < 0) {
                        bitrate = estimateBitrate(outputSize.getWidth(), outputSize.getHeight());
                    }
                    worker.export(outputPath, outputSize,
                            filter, clips, bitrate, fullPlayback,
                            rotation, fillMode, customFillMode, speed, muted, mirrored,
                            audioEnabled, overlay, translateX, translateY, scale, cropRect,
                            trimInfo, trimStartUs);
                } catch(Exception e) {

                    e.printStackTrace();

                    // After a cancellation, the exception path calls only onCancelled, never
                    // onError.
                    if(isCancelled())
                        return;

                    CrashReporter.report(e);

                    if(callback != null) {
                        callback.onError(ExportError.getCode(), e);
                    }

                    // Deletes whatever partial output the failed export left behind.
                    File file = new File(outputPath);
                    if(file.exists()) {
                        file.delete();
                    }

                    return;
                }

                // A cancel arriving while export finishes still suppresses onComplete.
                if(isCancelled()) return;

                if(callback != null) {
                    callback.onComplete(outputPath, worker.hasAudio());
                }
            }
        }.start();

        return this;
    }

    public void cancel() {
        cancelled.set(true);
    }

    /**
     * Has side effects: each true result calls onCancelled again and deletes the output file.
     */
    private boolean isCancelled() {
        if(cancelled.get()) {
            if(callback != null) {
                callback.onCancelled();
            }
            File file = new File(outputPath);
            if(file.exists()) {
                file.delete();
            }
            return true;
        }
        return false;
    }

    /**
     * Allows 7.5 bits per pixel per second; for example, 1280 by 720 gives 6,912,000.
     */
    private int estimateBitrate(int width, int height) {
        return (int) (7.5d * width * height);
    }

    /**
     * Receives progress updates, an error code with its cause, cancellation, and completion with
     * the file path and whether it has an audio stream.
     */
    public interface Callback {

        void onProgress(int progress);

        void onError(int code, Exception cause);

        void onCancelled();

        void onComplete(String filePath, boolean containsAudioStream);

    }

    public interface TimeListener {
        void onTimeReached(int trackIndex, long time);

        void onFinished();
    }
}
