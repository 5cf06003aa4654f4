/*
 * Lists the files of the save folder or the screenshot folder on a new thread and hands the result
 * to the listener on the main thread. scanNow does the work: it keeps the files whose kind matches
 * the type, records path, size and time, reads video size and length, and sorts newest first. It
 * returns a single MediaItem named after the folder, or an empty list.
 */
package com.dravelor.recorder.audio.videoeditor.picker;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.SavePathHelper;
import unnamed.StorageUtils;

/**
 * Lists the app's saved media on a background thread: type 1 the recordings in the save folder,
 * type 2 the screenshots. The result, one MediaItem with the files newest first (none when no file
 * was found), reaches the listener on the main thread.
 */
public class FileScanner {
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;

    public interface FileScanListener {
        void onMediaLoaded(List<MediaItem> items);
    }

    public static void scan(Context context, final int type, final FileScanListener listener) {
        // Each call starts its own thread, so overlapping scans can finish in any order.
        new Thread("media-scan") {
            @Override
            public void run() {
                final List<MediaItem> items = scanNow(type);
                MyApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMediaLoaded(items);
                    }
                });
            }
        }.start();
    }

    static List<MediaItem> scanNow(int type) {
        // Only TYPE_IMAGE reads the screenshot folder, and any other type uses the save path.
        File dir = new File(type == TYPE_IMAGE ? SavePathHelper.getScreenshotDir() : StorageUtils.getSavePath());
        // listFiles gives null for a missing or unreadable folder, which leads to an empty result.
        File[] found = dir.listFiles(new ScanFileFilter(true));
        List<MediaFileInfo> files = new ArrayList<>();
        if (found != null) {
            for (File file : found) {
                boolean image = isImage(file.getName());
                // Screenshots keep only image files. Every other type keeps only non-images, so a
                // stray PNG in the save folder is skipped.
                if (image != (type == TYPE_IMAGE)) {
                    continue;
                }
                MediaFileInfo info = new MediaFileInfo();
                info.setPath(file.getAbsolutePath());
                info.setType(type);
                info.setSize(file.length());
                info.dateModified = file.lastModified();
                // Only videos go through the slower metadata read, one retriever per file.
                if (!image) {
                    info.setMetadata(readMetadata(file));
                }
                files.add(info);
            }
        }
        Collections.sort(files, new Comparator<MediaFileInfo>() {
            @Override
            public int compare(MediaFileInfo a, MediaFileInfo b) {
                // b before a puts the newest first: times 100 and 200 sort as 200, 100.
                return Long.compare(b.dateModified, a.dateModified);
            }
        });
        MediaItem item = new MediaItem();
        item.name = dir.getName();
        item.files = files;
        List<MediaItem> items = new ArrayList<>();
        // With no matching file the listener gets an empty list, not an item with no files.
        if (!files.isEmpty()) {
            items.add(item);
        }
        return items;
    }

    private static boolean isImage(String name) {
        // Case is ignored, so "A.PNG" counts as an image.
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif");
    }

    private static MetadataInfo readMetadata(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            return new MetadataInfo(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                    parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Release runs on both paths, and its own errors are ignored so they cannot hide
                // the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            // "1920" gives 1920. A missing or non-numeric value gives 0.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
