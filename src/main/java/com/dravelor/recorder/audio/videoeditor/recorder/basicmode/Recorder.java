/*
 * prepare must run first: it builds the video encoder, points the virtual display at that
 * encoder's input surface, then builds the audio encoder and the muxer. startCapture starts the
 * encoders and the microphone, then runs loop on its own thread. Each pass of loop feeds the
 * microphone to the audio encoder and drains video and audio output into the muxer. The muxer
 * starts once every track it needs is known. release only asks the loop to stop; the loop drains
 * both encoders to end of stream, finishes the file and frees everything on its own thread.
 */
package com.dravelor.recorder.audio.videoeditor.recorder.basicmode;

import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Bundle;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The performance-mode recorder: the virtual display draws into the video encoder's surface, the
 * microphone feeds an AAC encoder when there is an audio config, and one thread moves both into
 * an MP4 file. Paused time is cut out. release ends the file and reports through onError, with
 * null when the file was written.
 */
public class Recorder {
    public interface RecorderListener {
        void onStarted();

        /** The presentation time of the latest video frame, in µs. */
        void onProgress(long presentationTimeUs);

        /** The recording ended: null when the file was written, else the cause. */
        void onError(Throwable throwable);
    }

    /** The microphone's encoder. */
    private static class AudioEncoder extends BaseEncoder {
        private final AudioConfig config;
        AudioRecord audioRecord;

        AudioEncoder(AudioConfig config) {
            super(config.codecName);
            this.config = config;
        }

        @Override
        protected MediaFormat createFormat() {
            return config.createMediaFormat();
        }

        @Override
        protected void onCodecCreated(MediaCodec codec) {
            // Only a count of exactly 2 gives stereo; any other count records mono.
            int channel = config.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            // The buffer is at least 8192 bytes even when the device minimum is smaller, and the
            // negative error codes of getMinBufferSize are also replaced by 8192.
            int size = AudioRecord.getMinBufferSize(config.sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, channel,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 8192));
        }

        @Override
        public void release() {
            // The microphone is freed before super.release stops the codec; a stop error, for
            // example when recording never began, is ignored so release still runs.
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (RuntimeException ignored) {
                }
                audioRecord.release();
                audioRecord = null;
            }
            super.release();
        }
    }

    private final VideoEncodeConfig videoConfig;
    private final AudioConfig audioConfig;
    private final VirtualDisplay display;
    private final String path;
    private RecorderListener listener;
    /** The video encoder; null until prepare. */
    InputSurfaceEncoder encoder;
    private AudioEncoder audioEncoder;
    private MediaMuxer muxer;
    private Thread thread;
    /**
     * These flags are written by the caller's thread and read by the loop thread, hence volatile.
     */
    private volatile boolean running;
    private volatile boolean paused;
    private volatile boolean stopRequested;
    /**
     * The start of the current pause, in µs of System.nanoTime, or -1 when not paused; only ptsUs,
     * on the loop thread, touches this and pausedUs.
     */
    private long pauseStartUs = -1;
    /**
     * Total paused µs so far, subtracted from every timestamp.
     */
    private long pausedUs;

    public Recorder(VideoEncodeConfig video, AudioConfig audio, VirtualDisplay display, String path) {
        this.videoConfig = video;
        this.audioConfig = audio;
        this.display = display;
        this.path = path;
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * From here on the display draws into the video encoder. The muxer is made last, so an
     * IOException in an earlier step leaves it null.
     */
    public void prepare() throws IOException {
        encoder = new InputSurfaceEncoder(videoConfig);
        encoder.prepare();
        display.setSurface(encoder.getInputSurface());
        if (audioConfig != null) {
            audioEncoder = new AudioEncoder(audioConfig);
            audioEncoder.prepare();
        }
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Needs prepare first. running is set before the thread starts, so isRecording is already true
     * when onStarted fires.
     */
    public void startCapture() {
        encoder.start();
        if (audioEncoder != null) {
            audioEncoder.start();
            audioEncoder.audioRecord.startRecording();
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "Recorder");
        thread.start();
        if (listener != null) {
            listener.onStarted();
        }
    }

    public boolean isRecording() {
        return running;
    }

    /** Recording and not paused. */
    public boolean isCapturing() {
        return running && !paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Ends the file and frees everything; the listener hears onError once it is done. */
    public void release() {
        // Without a capture thread nothing is being written, so everything is freed here and the
        // listener is not called.
        if (thread == null) {
            freeAll();
            return;
        }
        // The loop sees this flag, sends end of stream, and after both encoders drain it finishes
        // the file, frees everything and calls onError on its own thread.
        stopRequested = true;
        try {
            // Waits at most 5 s; if the loop is still draining then, release returns and the loop
            // finishes later.
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
    }

    /**
     * The first call during a pause marks its start, and the first call after it adds the pause's
     * length to pausedUs. Example: paused at 10 000 000 µs, with the next call after resuming at
     * 13 000 000, adds 3 000 000; a later call at 14 000 000 then returns 11 000 000 if nothing
     * was paused before.
     */
    private long ptsUs() {
        long now = System.nanoTime() / 1000;
        if (paused) {
            if (pauseStartUs < 0) {
                pauseStartUs = now;
            }
        } else if (pauseStartUs >= 0) {
            pausedUs += now - pauseStartUs;
            pauseStartUs = -1;
        }
        return now - pausedUs;
    }

    /**
     * Runs until both encoders report end of stream. Each pass queues one microphone chunk, takes
     * at most one video output (waiting up to 10 ms) and one audio output, then checks whether the
     * muxer can start. The listener hears onError after freeAll, with null on success.
     */
    private void loop() {
        Throwable error = null;
        int videoTrack = -1;
        int audioTrack = -1;
        boolean muxing = false;
        boolean videoDone = false;
        // Having no audio encoder counts as the audio side already being done.
        boolean audioDone = audioEncoder == null;
        boolean eosSent = false;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // One 2048-byte direct buffer carries each microphone read into the codec.
        ByteBuffer pcm = ByteBuffer.allocateDirect(2048);
        long lastVideoPts = 0;
        long lastAudioPts = 0;
        // After start or a pause, video frames are dropped until a key frame comes, so the written
        // stream resumes on a decodable frame; keyRequested limits the sync request to one per
        // wait.
        boolean needKey = true;
        boolean keyRequested = false;
        try {
            while (!videoDone || !audioDone) {
                long pts = ptsUs();
                // End of stream goes to the video encoder's input surface once; the audio side
                // follows through its own flagged input buffers below.
                if (stopRequested && !eosSent) {
                    encoder.codec.signalEndOfInputStream();
                    eosSent = true;
                }
                if (!audioDone) {
                    // The microphone is read on every pass, paused or not, so its buffer keeps
                    // draining; the data is thrown away while paused.
                    int read = audioEncoder.audioRecord.read(pcm, pcm.capacity());
                    int index = audioEncoder.codec.dequeueInputBuffer(1000);
                    if (index >= 0) {
                        ByteBuffer input = audioEncoder.codec.getInputBuffer(index);
                        input.clear();
                        // After the stop request, audio input becomes empty buffers flagged end of
                        // stream.
                        if (eosSent) {
                            audioEncoder.codec.queueInputBuffer(index, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else if (read > 0 && !paused) {
                            pcm.limit(read);
                            input.put(pcm);
                            pcm.clear();
                            audioEncoder.codec.queueInputBuffer(index, 0, read, pts, 0);
                        } else {
                            audioEncoder.codec.queueInputBuffer(index, 0, 0, pts, 0);
                        }
                    }
                }
                // video
                int out = encoder.codec.dequeueOutputBuffer(info, 10000);
                // The encoder reports its output format before its first real output, and that is
                // when its muxer track is added.
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    videoTrack = muxer.addTrack(encoder.codec.getOutputFormat());
                } else if (out >= 0) {
                    boolean keyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                    // A frame is written only if the muxer runs, the frame has data, it is not
                    // codec config (the muxer takes that from the track format), recording is not
                    // paused, and it is a key frame or follows a written frame.
                    if (muxing && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && !paused
                            && (keyFrame || !needKey)) {
                        needKey = false;
                        keyRequested = false;
                        // The frame takes the loop's clock time rather than the encoder's, so
                        // pauses are cut out; max keeps video timestamps from going backwards.
                        info.presentationTimeUs = Math.max(pts, lastVideoPts);
                        lastVideoPts = info.presentationTimeUs;
                        muxer.writeSampleData(videoTrack, encoder.codec.getOutputBuffer(out), info);
                        if (listener != null) {
                            listener.onProgress(info.presentationTimeUs);
                        }
                    } else if (!muxing || paused) {
                        needKey = true;
                        keyRequested = false;
                    } else if (needKey && !keyRequested && info.size > 0) {
                        Bundle sync = new Bundle();
                        sync.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                        encoder.codec.setParameters(sync);
                        keyRequested = true;
                    }
                    // The end-of-stream flag ends the video side even when that buffer was not
                    // written.
                    videoDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    encoder.codec.releaseOutputBuffer(out, false);
                }
                // audio
                if (!audioDone) {
                    // Audio output is polled without waiting, since the video dequeue above
                    // already waited.
                    out = audioEncoder.codec.dequeueOutputBuffer(info, 0);
                    if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        audioTrack = muxer.addTrack(audioEncoder.codec.getOutputFormat());
                    } else if (out >= 0) {
                        if (muxing && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            // Audio keeps the encoder's timestamps, which came from ptsUs at
                            // input, clamped so they never go backwards.
                            info.presentationTimeUs = Math.max(info.presentationTimeUs, lastAudioPts);
                            lastAudioPts = info.presentationTimeUs;
                            muxer.writeSampleData(audioTrack, audioEncoder.codec.getOutputBuffer(out), info);
                        }
                        audioDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        audioEncoder.codec.releaseOutputBuffer(out, false);
                    }
                }
                // The muxer starts only once every track is added: video, plus audio when there is
                // an audio encoder. Output that comes before that is dropped.
                if (!muxing && videoTrack >= 0 && (audioEncoder == null || audioTrack >= 0)) {
                    muxer.start();
                    muxing = true;
                }
            }
            // If the muxer never started, no sample was written, and that is reported as an error.
            if (muxing) {
                muxer.stop();
            } else {
                error = new IOException("nothing was recorded");
            }
        } catch (RuntimeException e) {
            error = e;
        } finally {
            running = false;
            // Runs on the loop thread, so the encoders and the muxer are freed even after a
            // failure.
            freeAll();
        }
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Each part is checked for null, so this also works after a prepare that failed part way;
     * errors from the muxer's release are ignored.
     */
    private void freeAll() {
        running = false;
        if (encoder != null) {
            encoder.release();
        }
        if (audioEncoder != null) {
            audioEncoder.release();
        }
        if (muxer != null) {
            try {
                muxer.release();
            } catch (RuntimeException ignored) {
            }
            muxer = null;
        }
    }
}
