package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.services.ScreenRecorderService;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One recording file: an MP4 muxer in the save folder that the encoders (callbackBase) write
 * into. The muxer starts once every encoder has its track and muxing is allowed; stop ends the
 * encoders, and when the last one is done the file is closed and the listener told. A file that
 * grows past the size a FAT card takes ends as a segment, and the service opens the next one.
 */
public class ScreenRecorder {
    public interface Listener {
        void onRecordComplete(String path);
    }

    /** Just under 4 GiB, the largest file FAT32 storage takes. */
    static final long MAX_FILE_BYTES = 4000L * 1024 * 1024;

    private final String filePath;
    private final boolean hasError;
    private final List<callbackBase> encoders = new ArrayList<>();
    private MediaMuxer muxer;
    private Listener listener;
    private int tracks;
    private int running;
    private boolean muxingAllowed;
    private boolean muxerStarted;
    private boolean started;
    private volatile boolean stopped;
    private volatile boolean paused;
    private long bytesWritten;
    private boolean splitRequested;

    public ScreenRecorder(String extension) {
        this(extension, false);
    }

    /**
     * @param segment whether this file continues a recording whose previous file was full; its
     *                name then carries the time it starts as well
     */
    public ScreenRecorder(String extension, boolean segment) {
        File dir = new File(StorageUtils.getSavePath());
        String pattern = segment ? "yyyyMMdd_HHmmss_SSS" : "yyyyMMdd_HHmmss";
        File file = new File(dir, new SimpleDateFormat(pattern, Locale.US).format(new Date()) + extension);
        filePath = file.getAbsolutePath();
        hasError = !dir.isDirectory() || !dir.canWrite();
        if (!hasError) {
            MyApplication.getInstance().getExcludedApps().add(filePath);
        }
    }

    public boolean hasError() {
        return hasError;
    }

    public String getFilePath() {
        return filePath;
    }

    public void prepare(Listener listener) throws IOException {
        this.listener = listener;
        muxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public synchronized void start() {
        started = true;
    }

    synchronized void addEncoder(callbackBase encoder) {
        encoders.add(encoder);
    }

    public synchronized void startEncoding() {
        for (callbackBase encoder : encoders) {
            running++;
            encoder.startThread();
        }
    }

    public synchronized void startMuxing() {
        muxingAllowed = true;
        startMuxerIfReady();
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        tracks++;
        startMuxerIfReady();
        return track;
    }

    private void startMuxerIfReady() {
        if (!muxerStarted && muxingAllowed && tracks == encoders.size() && tracks > 0) {
            muxer.start();
            muxerStarted = true;
        }
    }

    /** Writes one encoded sample; samples before the muxer started are dropped. */
    synchronized void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!muxerStarted || stopped) {
            return;
        }
        muxer.writeSampleData(track, data, info);
        bytesWritten += info.size;
        if (bytesWritten > MAX_FILE_BYTES && !splitRequested) {
            splitRequested = true;
            MyApplication.getInstance().setDebugMode(true);
            ScreenRecorderService.startServiceAction(MyApplication.getAppContext(),
                    "com.serenegiant.service.ScreenRecorderService.ACTION_STOP_DUE_TO_FILE_SIZE_TO_BIG");
        }
    }

    public boolean isRecording() {
        return started && !stopped;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Ends the encoders; the file is closed when the last one has finished. */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        paused = false;
        if (running == 0) {
            finish();
        }
        for (callbackBase encoder : encoders) {
            encoder.requestStop();
        }
    }

    synchronized void onEncoderStopped(callbackBase encoder) {
        running--;
        if (running == 0 && stopped) {
            finish();
        }
    }

    private void finish() {
        boolean written = muxerStarted;
        try {
            if (muxerStarted) {
                muxer.stop();
            }
        } catch (RuntimeException e) {
            written = false;
            Analytics.logException(e);
        }
        if (muxer != null) {
            muxer.release();
        }
        if (written && listener != null) {
            listener.onRecordComplete(filePath);
        } else {
            new File(filePath).delete();
        }
    }
}
