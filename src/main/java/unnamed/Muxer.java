/*
 * Wraps MediaMuxer so tracks can be added at different times. Each addTrack stores the index for
 * its type, and once the expected count is reached the muxer starts and the queued samples are
 * written in arrival order. Samples written before the start are copied, because the exporter
 * releases its codec buffers right after writing. release stops the muxer only if it started.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The export's MP4 writer: starts the platform muxer once every expected track is added, and
 * keeps the samples written before that until it starts.
 */
class Muxer {
    enum TrackType {VIDEO, AUDIO}

    private final MediaMuxer muxer;
    private final int expectedTracks;
    /**
     * MediaMuxer track index per TrackType ordinal, or -1 until that track is added.
     */
    private final int[] trackIndex = {-1, -1};
    private MediaFormat audioFormat;
    private boolean started;
    /**
     * Each entry holds the TrackType, a copied buffer, and a BufferInfo with offset 0.
     */
    private final List<Object[]> waiting = new ArrayList<>();

    Muxer(String path, int expectedTracks) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        this.expectedTracks = expectedTracks;
    }

    void setOrientationHint(int degrees) {
        muxer.setOrientationHint(degrees);
    }

    void addTrack(TrackType type, MediaFormat format) {
        trackIndex[type.ordinal()] = muxer.addTrack(format);
        if (type == TrackType.AUDIO) {
            audioFormat = format;
        }
        // Counts the added tracks. When audio is added first with 2 expected, the video format
        // brings the count to 2 and starts the muxer.
        int added = (trackIndex[0] >= 0 ? 1 : 0) + (trackIndex[1] >= 0 ? 1 : 0);
        if (added == expectedTracks) {
            muxer.start();
            started = true;
            for (Object[] sample : waiting) {
                muxer.writeSampleData(trackIndex[((TrackType) sample[0]).ordinal()], (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
            }
            waiting.clear();
        }
    }

    boolean hasTrack(TrackType type) {
        return trackIndex[type.ordinal()] >= 0;
    }

    /** A later clip's audio must match the first one's, since the track is copied, not re-encoded. */
    boolean isSameFormat(MediaFormat format) {
        return audioFormat != null
                && audioFormat.getString(MediaFormat.KEY_MIME).equals(format.getString(MediaFormat.KEY_MIME))
                && audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) == format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                && audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    void writeSampleData(TrackType type, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // An empty end-of-stream marker carries no sample, so it is skipped.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 && info.size == 0) {
            return;
        }
        if (started) {
            muxer.writeSampleData(trackIndex[type.ordinal()], buffer, info);
            return;
        }
        // Copies only offset..offset+size into a new buffer at position 0, so the stored info uses
        // offset 0. The caller's buffer position and limit are changed.
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        buffer.position(info.offset);
        buffer.limit(info.offset + info.size);
        copy.put(buffer).flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        waiting.add(new Object[]{type, copy, copyInfo});
    }

    void release() {
        if (started) {
            muxer.stop();
        }
        muxer.release();
    }
}
