package com.dravelor.recorder.audio.videoeditor.recorder.basicmode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * A MediaCodec encoder made by name (or, when the device has no codec of that name, by the
 * format's type). If the first format is refused, the subclass may offer a lighter retry format.
 */
abstract class BaseEncoder {
    private final String codecName;
    MediaCodec codec;

    BaseEncoder(String codecName) {
        this.codecName = codecName;
    }

    protected abstract MediaFormat createFormat();

    /** A format to try when the first one was refused, or null to give up. */
    protected MediaFormat createRetryFormat() {
        return null;
    }

    /** Called after configure, before start (e.g. to make the input surface). */
    protected void onCodecCreated(MediaCodec codec) {
    }

    void prepare() throws IOException {
        MediaFormat format = createFormat();
        while (true) {
            MediaCodec created = create(format.getString(MediaFormat.KEY_MIME));
            try {
                created.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                codec = created;
                break;
            } catch (RuntimeException e) {
                created.release();
                format = createRetryFormat();
                if (format == null) {
                    throw new IOException("encoder refused the format", e);
                }
            }
        }
        onCodecCreated(codec);
    }

    private MediaCodec create(String mime) throws IOException {
        if (codecName != null) {
            try {
                return MediaCodec.createByCodecName(codecName);
            } catch (IOException | IllegalArgumentException ignored) {
                // no codec of that name on this device
            }
        }
        return MediaCodec.createEncoderByType(mime);
    }

    void start() {
        codec.start();
    }

    public void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (RuntimeException ignored) {
            }
            codec.release();
            codec = null;
        }
    }
}
