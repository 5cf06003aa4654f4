package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * One encoder of a ScreenRecorder (screen video or audio). It registers with the recorder when
 * made, runs its own thread once the recorder starts encoding, hands its encoded samples to the
 * recorder's muxer, and drops what comes in while the recording is paused (the paused time is
 * cut out of the timestamps).
 */
public abstract class callbackBase implements Runnable {
    /** Told when this encoder starts and after it has stopped. */
    public interface recordCallback {
        void onStart(callbackBase callback);

        void onStop(callbackBase callback);
    }

    private static final long TIMEOUT_US = 10000;

    protected final ScreenRecorder recorder;
    private final recordCallback callback;
    protected MediaCodec codec;
    protected volatile boolean stopRequested;
    private int trackIndex = -1;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private long pauseStartUs = -1;
    private long pausedTotalUs;
    private long lastPtsUs;

    protected callbackBase(ScreenRecorder recorder, recordCallback callback) {
        this.recorder = recorder;
        this.callback = callback;
    }

    /** Creates and configures the codec; called from the subclass constructor. */
    protected void register() throws java.io.IOException {
        codec = createCodec();
        recorder.addEncoder(this);
    }

    protected abstract MediaCodec createCodec() throws java.io.IOException;

    /** Feeds the codec's input; returns false once the input has ended. */
    protected abstract boolean feedInput();

    /** Sends end of stream to the codec; returns false when it has to be tried again. */
    protected abstract boolean endInput();

    void startThread() {
        codec.start();
        new Thread(this, getClass().getSimpleName()).start();
    }

    void requestStop() {
        stopRequested = true;
    }

    /** The timestamp of a frame, in µs, with the paused time taken out. */
    protected long ptsUs() {
        long now = System.nanoTime() / 1000;
        if (recorder.isPaused()) {
            if (pauseStartUs < 0) {
                pauseStartUs = now;
            }
        } else if (pauseStartUs >= 0) {
            pausedTotalUs += now - pauseStartUs;
            pauseStartUs = -1;
        }
        return now - pausedTotalUs;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onStart(this);
        }
        boolean ended = false;
        try {
            while (true) {
                ptsUs();
                if (!ended && stopRequested) {
                    ended = endInput();
                } else if (!ended) {
                    feedInput();
                }
                if (drain()) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            Analytics.logException(e);
        } finally {
            release();
            recorder.onEncoderStopped(this);
            if (callback != null) {
                callback.onStop(this);
            }
        }
    }

    /** Moves the encoded output to the muxer; returns true at the end of the stream. */
    private boolean drain() {
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                trackIndex = recorder.addTrack(format);
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0 && data != null && trackIndex >= 0 && !recorder.isPaused()) {
                    long pts = ptsUs();
                    info.presentationTimeUs = Math.max(pts, lastPtsUs);
                    lastPtsUs = info.presentationTimeUs;
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    recorder.writeSample(trackIndex, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }

    protected void release() {
        try {
            codec.stop();
        } catch (RuntimeException ignored) {
        }
        codec.release();
    }
}
