package com.dravelor.videoglitch.edit.save;

import android.graphics.RectF;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.videocore.bean.ClipItem;
import com.dravelor.videocore.bean.CutInfo;
import com.dravelor.videocore.bean.MultiVideoTrimInfo;
import com.dravelor.videoglitch.edit.bean.VideoBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.CropRatios;
import unnamed.RateHelper;
import unnamed.StorageUtils;
import unnamed.VideoExporter;
import unnamed.VideoOverlay;

/**
 * The editor's save queue: exports one edited video at a time (VideoExporter) and tells the
 * listeners (the result page, the video list) how each save goes.
 */
public class SaveManager {
    /**
     * Listeners take the callbacks they need: the result page follows progress and the result,
     * the video list reloads when a file is written.
     */
    public interface SaveListener {
        default void onSaveStarted(SaveTask task) {
        }

        default void onSaveFinished(SaveTask task) {
        }

        /** fileSave: the output file was written; position: the task's place in the queue. */
        default void onSaveStateChanged(SaveTask task, boolean fileSave, int position) {
        }

        default void onSaveFailed(SaveTask task) {
        }

        default void onStarted(SaveTask task) {
        }

        default void onProgress(SaveTask task) {
        }

        default void onFinished(SaveTask task, boolean success, int errorCode) {
        }

        default void onCancelled(SaveTask task) {
        }
    }

    /** One save: the request, the file it writes and how far it got (0-100). */
    public static class SaveTask {
        public final String outputPath;
        final SaveBean bean;
        final List<Integer> durations;
        int progress;
        VideoExporter exporter;

        public SaveTask(String outputPath) {
            this(null, null, outputPath);
        }

        SaveTask(SaveBean bean, List<Integer> durations, String outputPath) {
            this.bean = bean;
            this.durations = durations;
            this.outputPath = outputPath;
        }

        public long getId() {
            return bean == null ? 0 : bean.id;
        }

        public int getProgress() {
            return progress;
        }
    }

    private static final SaveManager INSTANCE = new SaveManager();
    private final List<SaveListener> listeners = new ArrayList<>();
    private final List<SaveTask> pending = new ArrayList<>();
    private SaveTask current;

    public static SaveManager getInstance() {
        return INSTANCE;
    }

    /** Queues a save of the edited clips (durations: each clip's length in ms). */
    public static void save(SaveBean bean, List<Integer> durations) {
        INSTANCE.enqueue(bean, durations);
    }

    /** A new file in the recordings folder, named by the time. */
    public static String createOutputPath() {
        String name = "Edit_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.ENGLISH).format(new Date()) + ".mp4";
        return new File(StorageUtils.getSavePath(), name).getAbsolutePath();
    }

    /** A file that exists and holds a video track. */
    public static boolean isValidVideo(String path) {
        if (!StorageUtils.isValidFile(path)) {
            return false;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
    }

    public synchronized void addListener(SaveListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(SaveListener listener) {
        listeners.remove(listener);
    }

    /** Queues the save unless it is already queued or running. */
    public void save(SaveBean bean) {
        enqueue(bean, null);
    }

    public boolean isSaving(long id) {
        return current != null && current.getId() == id;
    }

    public boolean isPending(long id) {
        return find(id) != null;
    }

    /**
     * Drops a queued save, or stops the running one: its exporter stops (and deletes its file) at
     * its next step, and the next save starts now.
     */
    public void cancel(SaveBean bean) {
        SaveTask task = find(bean.id);
        if (task != null) {
            pending.remove(task);
        } else if (isSaving(bean.id)) {
            task = current;
            task.exporter.cancel();
            current = null;
        } else {
            return;
        }
        for (SaveListener l : listeners()) {
            l.onCancelled(task);
        }
        startNext();
    }

    private SaveTask find(long id) {
        for (SaveTask task : pending) {
            if (task.getId() == id) {
                return task;
            }
        }
        return null;
    }

    private synchronized List<SaveListener> listeners() {
        return new ArrayList<>(listeners);
    }

    private void enqueue(SaveBean bean, List<Integer> durations) {
        if (isSaving(bean.id) || isPending(bean.id)) {
            return;
        }
        pending.add(new SaveTask(bean, durations, bean.path));
        startNext();
    }

    private void startNext() {
        if (current != null || pending.isEmpty()) {
            return;
        }
        final SaveTask task = current = pending.remove(0);
        for (SaveListener l : listeners()) {
            l.onStarted(task);
            l.onSaveStarted(task);
        }
        task.exporter = createExporter(task).setCallback(new VideoExporter.Callback() {
            @Override
            public void onProgress(final int progress) {
                post(() -> {
                    task.progress = progress;
                    for (SaveListener l : listeners()) {
                        l.onProgress(task);
                    }
                });
            }

            @Override
            public void onError(final int code, Exception cause) {
                post(() -> {
                    if (current == task) {
                        finish(task, false, code);
                    }
                });
            }

            @Override
            public void onCancelled() {
                // cancel() has told the listeners and moved on.
            }

            @Override
            public void onComplete(String filePath, boolean containsAudioStream) {
                post(() -> {
                    if (current == task) {
                        finish(task, true, 0);
                    }
                });
            }
        }).start2();
    }

    private void finish(SaveTask task, boolean success, int errorCode) {
        task.progress = success ? 100 : task.progress;
        if (success) {
            RateHelper.onVideoSaved(MyApplication.getAppContext());
        }
        for (SaveListener l : listeners()) {
            l.onFinished(task, success, errorCode);
            if (success) {
                l.onSaveStateChanged(task, true, 0);
                l.onSaveFinished(task);
            } else {
                l.onSaveFailed(task);
            }
        }
        current = null;
        startNext();
    }

    private static void post(Runnable r) {
        MyApplication.getInstance().runOnMainThread(r);
    }

    /**
     * The exporter for a save: the clips and trim range, speed, rotation, crop, the output frame of
     * the chosen ratio, and the texts and watermark drawn over the frames.
     */
    static VideoExporter createExporter(SaveTask task) {
        SaveBean bean = task.bean;
        VideoBean video = bean.videoBean;
        CutInfo cut = video.getCutInfo();
        List<ClipItem> clips = new ArrayList<>();
        for (int i = 0; i < bean.paths.length; i++) {
            long duration = task.durations != null && i < task.durations.size() ? task.durations.get(i) : cut.getTotalDuration();
            clips.add(new ClipItem(bean.paths[i], duration));
        }
        boolean turned = video.getRotation() == 90 || video.getRotation() == 270;
        int width = turned ? video.getHeight() : video.getWidth();
        int height = turned ? video.getWidth() : video.getHeight();
        RectF crop = video.getCropRect();
        if (crop != null && crop.width() > 0 && crop.height() > 0) {
            width = Math.round(width * crop.width());
            height = Math.round(height * crop.height());
        }
        if (video.getRatio() != 0) {
            // The ratio tool frames the video: the output keeps its width and takes the ratio.
            height = Math.round(width / CropRatios.RATIOS[video.getRatio()]);
        }
        VideoExporter exporter = new VideoExporter(bean.paths, bean.path, width & ~1, height & ~1)
                .setClips(clips)
                .setTrim(new MultiVideoTrimInfo(cut.getStart(), cut.getEnd()), cut.getStart())
                .setSpeed(video.getSpeed())
                .setRotation(video.getRotation())
                .setCropRect(crop)
                .setAudioEnabled(video.getVolume() > 0 && video.getSpeed() == 1f)
                .setOverlay(new VideoOverlay(bean.texts, bean.watermark));
        return exporter;
    }
}
