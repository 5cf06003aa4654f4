/*
 * Records the microphone into an AAC encoder (44.1 kHz mono) and feeds the encoder from the thread
 * loop it inherits from callbackBase. The constructor calls register, which runs createCodec: that
 * picks the first audio input that initializes, then configures the encoder. startThread starts
 * the AudioRecord before the codec and the thread. The loop then calls feedInput for each chunk,
 * endInput once a stop is asked for, and finally release, which stops the AudioRecord before the
 * codec is released.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The microphone's AAC encoder (44.1 kHz mono, 64 kbit/s). While the recording is paused the
 * sound is read and thrown away.
 */
public class audioRecorder extends callbackBase {
    /** Audio inputs in the order they are tried. */
    public static final int[] audioSources = {MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.VOICE_RECOGNITION};
    /**
     * Used by both the AudioRecord and the AAC format, so the PCM that is read and the encoder's
     * input rate always match.
     */
    private static final int SAMPLE_RATE = 44100;
    /**
     * Counted in samples: 16-bit mono gives 2 bytes each, so every read asks for 2048 bytes, about
     * 23 ms of sound (1024 / 44100 s).
     */
    private static final int CHUNK = 1024;

    /**
     * Set only inside createCodec, to the first input that reaches STATE_INITIALIZED.
     */
    private AudioRecord audioRecord;
    /**
     * A direct buffer, because AudioRecord.read(ByteBuffer, int) writes into direct buffers.
     */
    private final ByteBuffer chunk = ByteBuffer.allocateDirect(CHUNK * 2);

    public audioRecorder(ScreenRecorder recorder, recordCallback callback) throws IOException {
        super(recorder, callback);
        // Runs after super so that recorder and callback are already set when createCodec runs and
        // the recorder adds this encoder.
        register();
    }

    @Override
    protected MediaCodec createCodec() throws IOException {
        // The AudioRecord buffer is the larger of this minimum and CHUNK * 25 = 25600 bytes, about
        // 290 ms of mono 16-bit sound.
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // A source that throws or fails to initialize is skipped, and the next one in audioSources
        // is tried.
        for (int source : audioSources) {
            try {
                AudioRecord record = new AudioRecord(source, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK * 25));
                if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord = record;
                    break;
                }
                // Only reached for a record that did not initialize; it is released so that it
                // holds no native resources.
                record.release();
            } catch (RuntimeException ignored) {
            }
        }
        // Every source failed, so the encoder cannot be built and the recorder gets an
        // IOException.
        if (audioRecord == null) {
            throw new IOException("no audio source");
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return codec;
    }

    @Override
    void startThread() {
        // Recording starts before super starts the codec and the thread, so the first feedInput
        // already has sound to read.
        audioRecord.startRecording();
        super.startThread();
    }

    @Override
    protected boolean feedInput() {
        // Resets the limit that the previous put left at the bytes read.
        chunk.clear();
        int read = audioRecord.read(chunk, CHUNK * 2);
        // While paused, the chunk is still read, which keeps old sound from waiting in the buffer,
        // but it is not queued to the encoder.
        if (read <= 0 || recorder.isPaused()) {
            return true;
        }
        // Waits up to 10 ms for a free input buffer; when none is free, this chunk is not queued.
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            // Lets put copy only the bytes just read, for example 2048 bytes when the read was
            // full.
            chunk.limit(read);
            input.put(chunk);
            codec.queueInputBuffer(index, 0, read, ptsUs(), 0);
        }
        return true;
    }

    @Override
    protected boolean endInput() {
        // Returning false leaves ended unset in the run loop, so endInput is tried again on the
        // next pass.
        int index = codec.dequeueInputBuffer(10000);
        if (index < 0) {
            return false;
        }
        codec.queueInputBuffer(index, 0, 0, ptsUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        return true;
    }

    @Override
    protected void release() {
        try {
            // stop can throw when the record is not recording; this is ignored so that both
            // releases still run.
            audioRecord.stop();
        } catch (RuntimeException ignored) {
        }
        audioRecord.release();
        super.release();
    }
}
