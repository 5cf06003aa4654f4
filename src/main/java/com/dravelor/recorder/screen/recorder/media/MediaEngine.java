package com.dravelor.recorder.screen.recorder.media;

import android.content.Context;
import android.media.MediaRecorder;

import com.dravelor.recorder.screen.recorder.media.report.MediaReportListener;
import com.dravelor.recorder.screen.recorder.media.util.MediaExtractorUtils;

import java.io.IOException;

/**
 * The recording engine: set up once at start with a config and a report listener, it prepares
 * the MediaRecorder that a screen recording writes to. The screen comes in through the
 * recorder's input surface (getSurface() after prepare), on which the recording service shows a
 * virtual display of its MediaProjection.
 */
public class MediaEngine {

    public static class Config {
        public Context context;
        /** False turns recording off: prepareRecorder then refuses. */
        public boolean enabled;
    }

    private static Config config;
    private static MediaReportListener listener;

    public static void init(Config engineConfig, MediaReportListener reportListener) {
        config = engineConfig;
        listener = reportListener;
    }

    private static boolean isEnabled() {
        return config != null && config.enabled;
    }

    /**
     * A prepared recorder for an MPEG-4 file at outputPath: H.264 video of the given size, bit
     * rate (bits/s) and frame rate from a surface, and AAC sound from the microphone when
     * recordAudio. Failures go to the report listener and are thrown on.
     */
    public static MediaRecorder prepareRecorder(String outputPath, int width, int height, int bitRate,
                                                int frameRate, boolean recordAudio) throws IOException {
        if (!isEnabled()) {
            throw new IllegalStateException("MediaEngine is not initialised or is disabled");
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            if (recordAudio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(outputPath);
            recorder.setVideoSize(width, height);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoEncodingBitRate(bitRate);
            recorder.setVideoFrameRate(frameRate);
            if (recordAudio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setAudioSamplingRate(44100);
                recorder.setAudioEncodingBitRate(128000);
            }
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            listener.onError("prepare recorder " + width + "x" + height + " " + bitRate + "bps "
                    + frameRate + "fps, avc encoder:" + MediaExtractorUtils.hasEncoder("video/avc"), e);
            throw e;
        }
        listener.onEvent("record_details", "recorder_prepared", width + "x" + height);
        return recorder;
    }
}
