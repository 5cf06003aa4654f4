package com.dravelor.recorder.screen.recorder.utils;

import android.media.MediaScannerConnection;

import com.dravelor.recorder.screen.recorder.DuRecorderApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * File work for recordings and screenshots.
 */
public class FileUtils {

    /**
     * Hands every file under the folder to the media scanner, so the gallery lists what is there
     * now. Returns how many files were handed on; 0 for a missing folder.
     */
    public static int scanMediaDir(String dirPath) {
        if (dirPath == null) {
            return 0;
        }
        List<String> paths = new ArrayList<>();
        collectFiles(new File(dirPath), paths);
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(DuRecorderApplication.getAppContext(),
                    paths.toArray(new String[0]), null, null);
        }
        return paths.size();
    }

    private static void collectFiles(File dir, List<String> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectFiles(child, out);
            } else {
                out.add(child.getAbsolutePath());
            }
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean mkdirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The video's length in ms, 0 when it cannot be read. */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The file path behind a file, media-store or own file-provider uri; null when there is none. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ((context.getPackageName() + ".fileprovider").equals(uri.getAuthority())
                && uri.getPath().startsWith("/external/")) {
            return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring(10)).getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String resolvePath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    /** The file's canonical path (links resolved); the path itself when it cannot be had. */
    public static String resolvePath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (Exception e) {
            return path;
        }
    }

    /**
     * The size a video is shown at (its rotation applied), or an image's size; 0 x 0 when the
     * file cannot be read.
     */
    public static ImageInfo getImageInfo(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            return new ImageInfo(options.outWidth, options.outHeight);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            return rotation % 180 == 0 ? new ImageInfo(width, height) : new ImageInfo(height, width);
        } catch (RuntimeException e) {
            return new ImageInfo(0, 0);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
