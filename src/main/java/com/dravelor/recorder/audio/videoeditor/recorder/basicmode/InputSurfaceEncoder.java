/*
 * Video encoder that takes its frames from a Surface the codec creates and builds its format from
 * a shared VideoEncodeConfig. The surface exists only after onCodecCreated, and release frees it
 * before the base encoder is released.
 */
package com.dravelor.recorder.audio.videoeditor.recorder.basicmode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.util.Objects;

class InputSurfaceEncoder extends BaseEncoder {
    public int frameRate = 15;
    private VideoEncodeConfig config;
    private Surface inputSurface;

    InputSurfaceEncoder(final VideoEncodeConfig config) {
        super(config.codecName);
        this.config = config;
        this.frameRate = this.config.frameRate;
    }

    @Override
    protected void onCodecCreated(final MediaCodec codec) {
        this.inputSurface = codec.createInputSurface();
    }

    @Override
    protected MediaFormat createFormat() {
        return config.createMediaFormat();
    }

    /** Halves the frame rate and reconfigures; returns null when no retry is possible. */
    @Override
    protected MediaFormat createRetryFormat() {
        if (config == null)
            return null;
        // Each retry halves the rate, e.g. 15, 7, 3, 1, and once the half reaches 0 no retry is
        // offered.
        int halfFrameRate = config.getFrameRate() / 2;
        if (halfFrameRate <= 0)
            return null;
        // configure adds the attempt to the stored resolution index, so each retry also moves one
        // entry further through resolutions, clamped to the last.
        final int attempt = config.getAttempt() + 1;
        try {
            this.config.configure(attempt, halfFrameRate, config.getWidth(), config.getHeight());
            return config.createMediaFormat();
        } catch (final Exception e) {
            return null;
        }
    }

    Surface getInputSurface() {
        // Throws NullPointerException before onCodecCreated has run and after release.
        return Objects.requireNonNull(inputSurface, "doesn't prepare()");
    }

    @Override
    public void release() {
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        super.release();
    }
}
