/*
 * Backs MediaStore.AUTHORITY with an in-memory table. The image, video and audio helpers write a
 * real file, then add a row with its content URI, absolute path, folder name as album, a title and
 * a duration. query returns the rows whose stored URI equals the queried one, in list order, with
 * columns following the caller's projection. delete removes rows by path. The row list is static,
 * so install must run before any helper in a test: it empties the list and registers the provider.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Test media: real image, video and audio files on disk, listed by a media store ("media"
 * authority; this host has none) the way the device's media store lists them, newest first.
 */
public class MediaStoreFiles extends ContentProvider {
    /**
     * Static, so rows added through the static helpers are visible to the provider instance
     * Robolectric creates and stay across tests until install clears them.
     */
    private static final List<Map<String, Object>> rows = new ArrayList<>();

    public static void install() {
        rows.clear();
        Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
    }

    /**
     * The "uri" key is not a media-store column; it only decides which content URI a row answers
     * to.
     */
    private static void add(Uri uri, File file, String album, String title, long duration) {
        Map<String, Object> row = new HashMap<>();
        row.put("uri", uri.toString());
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, album);
        row.put(MediaStore.Audio.Media.TITLE, title);
        // Images store 0, videos 40 and audio 1000, which matches the one-second WAV that audio
        // writes.
        row.put(MediaStore.Audio.Media.DURATION, duration);
        // Inserting at the front keeps the newest first: adding a then b gives [b, a].
        rows.add(0, row);
    }

    /** Adds a PNG of the given size; each one added is newer than those before. */
    public static String image(File dir, String name, int width, int height) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // A blank RGB image of the requested size, encoded as PNG by ImageIO.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        // The album is the folder's own name, so files in one directory share an album.
        add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, dir.getName(), name, 0);
        return file.getAbsolutePath();
    }

    /** Adds a one-frame MP4 written by MediaMuxer. */
    public static String video(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        MediaMuxer muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // One 64x64 AVC track; its index is needed to write the sample.
        int track = muxer.addTrack(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 64));
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // One 16-byte zero sample at offset 0 and time 0, marked as a key frame.
        info.set(0, 16, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
        muxer.writeSampleData(track, ByteBuffer.wrap(new byte[16]), info);
        muxer.stop();
        muxer.release();
        add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, dir.getName(), name, 40);
        return file.getAbsolutePath();
    }

    /** Adds a one-second 8 kHz mono WAV file. */
    public static String audio(File dir, String name, String title) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // 8000 samples at 8000 Hz make one second; each sample takes 2 bytes.
        int samples = 8000;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeBytes("RIFF");
        // DataOutputStream writes big-endian, and WAV fields are little-endian, hence
        // reverseBytes. The RIFF size is 36 + 16000 = 16036.
        out.writeInt(Integer.reverseBytes(36 + samples * 2));
        out.writeBytes("WAVEfmt ");
        // fmt chunk of 16 bytes, format 1 (PCM), then 1 channel.
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        // Sample rate 8000, byte rate 8000 x 2 = 16000, block align 2, 16 bits per sample.
        out.writeInt(Integer.reverseBytes(8000));
        out.writeInt(Integer.reverseBytes(16000));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        // The data chunk holds 8000 x 2 = 16000 bytes.
        out.writeInt(Integer.reverseBytes(samples * 2));
        for (int i = 0; i < samples; i++) {
            // A sine with a period of about 25 samples and amplitude 8000 stays within the short
            // range.
            out.writeShort(Short.reverseBytes((short) (Math.sin(i / 4.0) * 8000)));
        }
        out.close();
        add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, dir.getName(), title, 1000);
        return file.getAbsolutePath();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            // The whole URI string must match, so a query on another URI gets an empty cursor.
            if (row.get("uri").equals(uri.toString())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A projected column that a row lacks comes back as null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Ignores the URI and selection and matches DATA against args[0]. It walks backwards so
        // removals don't shift unvisited rows, and returns how many rows went.
        int before = rows.size();
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).get(MediaStore.MediaColumns.DATA).equals(args[0])) {
                rows.remove(i);
            }
        }
        return before - rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
