package com.dravelor.recorder.screen.recorder.main.videos;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Short videos for the tests: written with MediaMuxer (on this host its shadow stores the raw
 * samples), then made known to the host's media shadows the way a device's parser would read
 * them: length and size for the player and the retriever, the track for the extractor, and a
 * frame every 100 ms whose colour is the file's.
 */
public class TestVideos {

    /** A 320x240 H.264 video of the given length; its samples are 'fill' bytes. */
    public static File make(File dir, String name, int durationMs, byte fill, int color) throws IOException {
        File file = new File(dir, name);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);
        byte[] sample = new byte[64];
        Arrays.fill(sample, fill);
        MediaMuxer muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int track = muxer.addTrack(format);
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, sample.length, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        muxer.writeSampleData(track, ByteBuffer.wrap(sample), info);
        muxer.stop();
        muxer.release();

        String path = file.getAbsolutePath();
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaExtractor.addTrack(source, format, sample);
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        for (long ms = 0; ms < durationMs; ms += 100) {
            ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, frame);
        }
        return file;
    }

    public static File make(File dir, String name, int durationMs) throws IOException {
        return make(dir, name, durationMs, (byte) 1, Color.RED);
    }
}
