/*
 * Collects media files from shared storage off the main thread and hands them to a picker listener
 * as albums. loadMedia starts one background thread. That thread calls scan, which walks the
 * folder tree through walk and matches and then sorts the files newest first, and then calls
 * group, which builds the album list. Results are posted back through a Handler on the main
 * looper. With withPhotos set, the whole tree is walked a second time for photos after the main
 * list has been posted.
 */
package com.dravelor.videoglitch.picker;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.dravelor.recorder.audio.videoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the device's media files for the picker: walks the shared storage (hidden folders and the
 * Android folder left out) for files of the type, newest first, and groups them into albums: all
 * files, then one album per folder. The albums reach the listener on the main thread.
 */
public class PickerCallbacks {
    public interface PickerListener {
        /** The main list: videos for type 1, photos for 2, audio for 3. */
        void onVideoAlbumsLoaded(List<MediaAlbum> albums);

        void onPhotoAlbumsLoaded(List<MediaAlbum> albums);
    }

    static final String[] VIDEO = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};
    static final String[] PHOTO = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp"};
    static final String[] AUDIO = {".mp3", ".m4a", ".aac", ".wav", ".ogg", ".flac", ".amr"};
    /**
     * Deepest folder level still listed: the root is depth 0, so a folder six levels down is read,
     * but the contents of its subfolders are not.
     */
    private static final int MAX_DEPTH = 6;

    public static void loadMedia(final Context context, final int type, final PickerListener listener, final boolean withPhotos) {
        // Bound to the main looper, so both posts run the listener on the UI thread whichever
        // thread called loadMedia.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File root = Environment.getExternalStorageDirectory();
            final List<MediaAlbum> albums = group(context, scan(root, type));
            main.post(() -> listener.onVideoAlbumsLoaded(albums));
            if (withPhotos) {
                // Type 2 is the photo list; it is posted separately, so the main list shows
                // without waiting for the second walk.
                final List<MediaAlbum> photos = group(context, scan(root, 2));
                main.post(() -> listener.onPhotoAlbumsLoaded(photos));
            }
        }).start();
    }

    static List<MediaFileInfo> scan(File root, int type) {
        List<MediaFileInfo> files = new ArrayList<>();
        walk(root, type, 0, files);
        // Comparing b to a sorts by modified time descending, e.g. files modified at 300, 100, 200
        // come out as 300, 200, 100.
        Collections.sort(files, (a, b) -> Long.compare(b.modified, a.modified));
        return files;
    }

    private static void walk(File dir, int type, int depth, List<MediaFileInfo> out) {
        File[] children = dir.listFiles();
        // listFiles gives null for folders that can't be read, which ends this branch quietly.
        if (children == null || depth > MAX_DEPTH) {
            return;
        }
        for (File child : children) {
            // Hidden entries, named with a leading dot, are never read or descended into.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                // Only the top-level Android folder is skipped; a folder of that name further down
                // is walked.
                if (!(depth == 0 && child.getName().equals("Android"))) {
                    walk(child, type, depth + 1, out);
                }
            } else if (child.length() > 0 && matches(child.getName(), type)) {
                out.add(MediaPickHelper.createInfo(child.getAbsolutePath(), type));
            }
        }
    }

    static boolean matches(String name, int type) {
        // The English locale keeps the lowercase mapping independent of the device language, so
        // "CLIP.MP4" becomes "clip.mp4" and matches ".mp4".
        String lower = name.toLowerCase(Locale.ENGLISH);
        // Any type other than 2 or 3 uses the video extensions.
        for (String ext : type == 2 ? PHOTO : type == 3 ? AUDIO : VIDEO) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static List<MediaAlbum> group(Context context, List<MediaFileInfo> files) {
        List<MediaAlbum> albums = new ArrayList<>();
        // No files gives an empty list, not an empty all-media album.
        if (files.isEmpty()) {
            return albums;
        }
        // The first album holds every file, in the same newest-first order.
        albums.add(new MediaAlbum(context.getString(R.string.all_media), files));
        Map<String, List<MediaFileInfo>> folders = new LinkedHashMap<>();
        for (MediaFileInfo file : files) {
            // Albums are keyed by the parent folder's name only, so two folders named "Camera" in
            // different places share one album.
            String folder = new File(file.getPath()).getParentFile().getName();
            List<MediaFileInfo> list = folders.get(folder);
            if (list == null) {
                // LinkedHashMap keeps first-seen order; since files arrive newest first, the
                // folder holding the newest file becomes the second album.
                folders.put(folder, list = new ArrayList<>());
            }
            list.add(file);
        }
        for (Map.Entry<String, List<MediaFileInfo>> entry : folders.entrySet()) {
            albums.add(new MediaAlbum(entry.getKey(), entry.getValue()));
        }
        return albums;
    }
}
