/*
 * Copies one audio track's encoded samples from a MediaExtractor into a Muxer, one sample per
 * readSample call, trimming them to a time window and shifting their timestamps. The constructor
 * registers the track format with the muxer, or checks it against the one already registered, and
 * sizes a direct read buffer. readSample returns false once finish has run. A requestStop made
 * before finishing makes finish also write an end-of-stream sample.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class AudioSampleFeeder {
    private final MediaExtractor extractor;
    private final int trackIndex;
    private final Muxer writer;
    private final Muxer.TrackType trackType = Muxer.TrackType.AUDIO;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private long offsetUs;
    private ByteBuffer buffer;
    private long lastPresentationUs;
    private boolean finished;
    private long startUs;
    /**
     * Holds the window length rather than an absolute end, because it is compared with timestamps
     * that already have startUs subtracted.
     */
    private long endUs;
    private boolean firstRead = true;
    private boolean stopRequested;

    AudioSampleFeeder(MediaExtractor se, int index, Muxer mw, long start, long duration, boolean shouldAddTrack) {
        extractor = se;
        trackIndex = index;
        writer = mw;
        startUs = start;
        endUs = duration;
        // Example: start 2,000,000 and duration 10,000,000 leave endUs at 8,000,000.
        endUs -= startUs;

        MediaFormat format = extractor.getTrackFormat(trackIndex);
        // The read buffer is sized from the track's declared maximum input size, so each sample
        // fits in one read.
        int maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);

        // When shouldAddTrack is false, the muxer must already hold an identical format. A clip
        // whose audio parameters differ aborts construction with IllegalStateException.
        if(shouldAddTrack) {
            writer.addTrack(trackType, format);
        } else if(!writer.isSameFormat(format)) {
            throw new IllegalStateException("audio format changed.");
        }
        buffer = ByteBuffer.allocateDirect(maxInputSize).order(ByteOrder.nativeOrder());
    }

    void requestStop() {
        stopRequested = true;
    }

    void setOffsetUs(long offsetUs) {
        this.offsetUs = offsetUs;
    }

    public boolean isFinished() {
        return finished;
    }

    @SuppressLint("Assert")
    public boolean readSample() {
        if(finished) return false;

        // Returns false when finished, or when the extractor's current sample belongs to another
        // track, leaving that sample unread. Returns true whenever this call wrote, skipped or
        // ended something.
        int trackIndexForShader = extractor.getSampleTrackIndex();

        // A negative index means the extractor has no samples left on any selected track.
        if(trackIndexForShader < 0) {
            // store that trackIndex has been finished.
            finish();
            return true;
        }

        if(trackIndexForShader != trackIndex) return false;

        ((Buffer) buffer).clear();

        int sampleSize;

        // Only on the very first read, an IllegalArgumentException is handled by retrying once
        // with a new 4096-byte direct buffer. That buffer then replaces the original for all later
        // reads.
        if(firstRead) {
            firstRead = false;
            try {
                sampleSize = extractor.readSampleData(buffer, 0);
            } catch(IllegalArgumentException ignore) {
                ignore.printStackTrace();
                buffer = ByteBuffer.allocateDirect(4096).order(ByteOrder.nativeOrder());
                sampleSize = extractor.readSampleData(buffer, 0);
            }
        } else {
            sampleSize = extractor.readSampleData(buffer, 0);
        }

        long presentationTimeUs = extractor.getSampleTime();

        // With startUs 2,000,000, a sample at 1,500,000 is skipped without being written. A sample
        // at 5,000,000 becomes 3,000,000, and one at 10,500,000 becomes 8,500,000, which is past
        // endUs and ends the track.
        if(startUs > 0) {
            if(presentationTimeUs < startUs) {
                extractor.advance();
                return true;
            }
            presentationTimeUs -= startUs;
            if(presentationTimeUs < 0) presentationTimeUs = 0;
        }

        // Past the window end, finish marks the feeder done. The track is unselected and the
        // extractor advanced until it reports nothing more, so no later sample is read.
        if(endUs > 0 && presentationTimeUs > endUs) {
            finish();

            extractor.unselectTrack(trackIndexForShader);

            while(true) {
                if(!extractor.advance()) break;
            }

            return true;
        }

        // The offset is added after the window checks, so it moves this clip along the output
        // timeline without changing what gets trimmed.
        if(offsetUs != 0) {
            presentationTimeUs += offsetUs;
        }

        int flags = extractor.getSampleFlags();

        // Only the sync-frame bit of the extractor's flags is kept, and the write always starts at
        // buffer offset 0.
        bufferInfo.set(0, sampleSize, presentationTimeUs, flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME);
        writer.writeSampleData(trackType, buffer, bufferInfo);

        // Records the written timestamp, offset included.
        lastPresentationUs = bufferInfo.presentationTimeUs;

        extractor.advance();

        return true;
    }

    /**
     * The zero-length end-of-stream sample is written only if requestStop came first; finished is
     * set either way.
     */
    private void finish() {
        ((Buffer) buffer).clear();

        if(stopRequested) {
            bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            writer.writeSampleData(trackType, buffer, bufferInfo);
        }

        finished = true;

    }

    public long getLastPresentationUs() {
        return lastPresentationUs;
    }

    public void reset() {
    }

    public void release() {
    }

    boolean isStopRequested() {
        return stopRequested;
    }
}
