/*
 * Runs the whole join on one worker thread. start() checks that every input exists, then the
 * worker calls merge(), which opens one extractor per task, adds the muxer tracks, and copies each
 * task's samples in turn while a running offset places them after the tasks before. The volatile
 * cancelled flag is the state the caller and the worker share: merge() checks it between samples,
 * and the worker then reports cancel, success or error. post() hands each callback to the main
 * looper and drops it when no listener is set at posting time.
 */
package com.dravelor.recorder.screen.recorder.media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import com.dravelor.recorder.screen.recorder.media.util.ExceptionUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins videos one after another into one MP4 without re-encoding: the platform extractor reads
 * each input's samples and the muxer writes them, shifted by the length of the inputs before.
 * The output takes its video and audio formats from the first input that has each. Listener
 * calls come on the main thread.
 */
public class VideoMerger {

    public interface MergeListener {
        void onStart();

        void onSuccess(String path, long duration);

        void onCancel();

        void onError(Exception e);

        void onProgress(int percent);
    }

    /**
     * One input: its path, the part of it to take (start and end in ms, -1 for its ends), its
     * speed (its times are divided by it), the rotation (the first task's is the output's) and
     * whether its sound is dropped. Cropping and the extra layers need the device's encoder and
     * are not applied here.
     */
    public static class MergeTask {
        public final String path;
        public final long startMs;
        public final long endMs;
        public final float speed;
        public final int rotation;
        public final boolean mute;

        public MergeTask(String path, long startMs, long endMs, float speed, int rotation, Object crop,
                         boolean mute, Object extra) {
            this.path = path;
            this.startMs = startMs;
            this.endMs = endMs;
            // A speed of zero or below would give infinite or negative output times in merge(), so
            // it becomes 1; for example, speed 2 turns a 10 s clip into 5 s of output.
            this.speed = speed > 0 ? speed : 1f;
            this.rotation = rotation;
            this.mute = mute;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MergeListener listener;
    /**
     * Written by cancel() on the caller's thread and read by the worker between samples; volatile
     * so the worker sees the change without a lock.
     */
    private volatile boolean cancelled;
    private Thread worker;

    public void setListener(MergeListener listener) {
        this.listener = listener;
    }

    /** 0 when the merge started, 1 when an input file is missing (nothing is started then). */
    public int start(final String outPath, final List<MergeTask> tasks) {
        // Checked before any thread is made, so a missing file returns 1 and the listener is never
        // called.
        for (MergeTask task : tasks) {
            if (!new File(task.path).exists()) {
                return 1;
            }
        }
        // Reset so that a merger whose earlier run was cancelled can run again.
        cancelled = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
                try {
                    final long duration = merge(outPath, tasks);
                    // The flag is read once here, so the file deletion and the callback below
                    // agree even if cancel() comes in after this point.
                    final boolean stopped = cancelled;
                    if (stopped) {
                        // merge() still stops the muxer when cancelled, which leaves a partial
                        // file, so that file is removed before onCancel.
                        new File(outPath).delete();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (stopped) {
                                listener.onCancel();
                            } else {
                                listener.onSuccess(outPath, duration);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // A failed merge can leave a partial output, so it is deleted; the failure is
                    // reported as onCancel when cancel() was called, and as onError otherwise.
                    new File(outPath).delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (cancelled) {
                                listener.onCancel();
                            } else {
                                listener.onError(e);
                            }
                        }
                    });
                }
            }
        }, "VideoMerger");
        worker.start();
        return 0;
    }

    public void cancel() {
        cancelled = true;
    }

    private void post(Runnable r) {
        // The listener is checked when the callback is posted, not when the runnable later runs on
        // the main thread.
        if (listener != null) {
            mainHandler.post(r);
        }
    }

    /** Writes the output and returns its length in ms. */
    private long merge(String outPath, List<MergeTask> tasks) throws Exception {
        MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int videoTrack = -1;
        int audioTrack = -1;
        List<MediaExtractor> extractors = new ArrayList<>();
        try {
            for (MergeTask task : tasks) {
                MediaExtractor extractor = new MediaExtractor();
                // Each extractor is added to the list before setDataSource, so the finally block
                // releases it even when opening fails.
                extractors.add(extractor);
                try {
                    extractor.setDataSource(task.path);
                } catch (IOException e) {
                    throw new ExceptionUtil.UnsupportedFileException(task.path, e);
                }
                boolean hasVideo = false;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("video/")) {
                        hasVideo = true;
                        // Only the first video format found across all inputs becomes the output
                        // track; the video samples of later inputs are written into that same
                        // track with no format check.
                        if (videoTrack < 0) {
                            videoTrack = muxer.addTrack(format);
                        }
                    } else if (mime != null && mime.startsWith("audio/") && audioTrack < 0 && !task.mute) {
                        audioTrack = muxer.addTrack(format);
                    }
                }
                if (!hasVideo) {
                    throw new ExceptionUtil.UnsupportedFileException("no video track: " + task.path);
                }
            }
            // The hint has to be set before muxer.start(); the first task's rotation applies to
            // the whole output.
            if (!tasks.isEmpty() && tasks.get(0).rotation != 0) {
                muxer.setOrientationHint(tasks.get(0).rotation);
            }
            muxer.start();
            // One 4 MiB heap buffer is reused for every sample of every input and is cleared
            // before each read.
            ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long offsetUs = 0;
            for (int t = 0; t < tasks.size() && !cancelled; t++) {
                MergeTask task = tasks.get(t);
                MediaExtractor extractor = extractors.get(t);
                // Times go from ms to µs, and -1 means the start or the end of the file; for
                // example, startMs 1500 and endMs -1 give 1 500 000 µs up to Long.MAX_VALUE.
                long startUs = task.startMs < 0 ? 0 : task.startMs * 1000;
                long endUs = task.endMs < 0 ? Long.MAX_VALUE : task.endMs * 1000;
                // The longest span over this task's copied tracks, from startUs to the last sample
                // read or to the track's declared end; it decides where the next task begins.
                long lengthUs = 0;
                for (int i = 0; i < extractor.getTrackCount() && !cancelled; i++) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    // Tracks map to output tracks by MIME type; muted audio and any other type get
                    // -1 and are skipped.
                    int target = mime == null ? -1 : mime.startsWith("video/") ? videoTrack
                            : mime.startsWith("audio/") && !task.mute ? audioTrack : -1;
                    if (target < 0) {
                        continue;
                    }
                    // For example, a 10 s track cut to startMs 2000 and endMs 6000 gives min(6 000
                    // 000, 10 000 000) − 2 000 000 = 4 000 000 µs.
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        lengthUs = Math.max(lengthUs, Math.min(endUs, format.getLong(MediaFormat.KEY_DURATION)) - startUs);
                    }
                    extractor.selectTrack(i);
                    // Seeking to the previous sync frame can yield samples before startUs; their
                    // times are clamped to zero below, so they all land at this task's offset.
                    extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    while (!cancelled) {
                        buffer.clear();
                        info.size = extractor.readSampleData(buffer, 0);
                        long time = extractor.getSampleTime();
                        // A negative size marks the end of the selected track, and a sample at or
                        // past endUs ends the copy.
                        if (info.size < 0 || time >= endUs) {
                            break;
                        }
                        info.offset = 0;
                        // The output time is the offset of the earlier tasks plus (time − start) /
                        // speed; for example, offset 4 000 000, sample 3 000 000, start 1 000 000
                        // and speed 2 give 5 000 000 µs.
                        info.presentationTimeUs = offsetUs + (long) (Math.max(0, time - startUs) / task.speed);
                        // Only the sync flag is carried over, as the codec key-frame flag the
                        // muxer reads.
                        info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        muxer.writeSampleData(target, buffer, info);
                        lengthUs = Math.max(lengthUs, time - startUs);
                        extractor.advance();
                    }
                    // Only one track is selected at a time, so each track of an input is copied in
                    // full in its own pass.
                    extractor.unselectTrack(i);
                }
                // The next task starts after this task's length scaled by its speed; for example,
                // 4 000 000 µs at speed 2 adds 2 000 000.
                offsetUs += (long) (lengthUs / task.speed);
                // Progress counts finished tasks, not bytes: with 3 tasks it reports 33, 66 and
                // 100.
                final int percent = (t + 1) * 100 / tasks.size();
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(percent);
                    }
                });
            }
            muxer.stop();
            // The total offset converted to ms; for example, 7 500 000 µs gives 7500.
            return offsetUs / 1000;
        } finally {
            // Every extractor that was opened, including one whose setDataSource failed, is
            // released, and then the muxer is released.
            for (MediaExtractor extractor : extractors) {
                extractor.release();
            }
            muxer.release();
        }
    }
}
