package com.dravelor.videoglitch.picker;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.util.Pair;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker's helpers: file entries with their length, the system pick intents, and the chosen
 * files handed to the cut screen.
 */
public class MediaPickHelper {
    /** A photo joined with videos stays on screen this long (ms). */
    static final int PHOTO_MS = 3000;

    static MediaFileInfo createInfo(String path, int type) {
        long duration = 0;
        if (type != 2) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                duration = value == null ? 0 : Long.parseLong(value);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignore) {
                }
            }
        }
        return new MediaFileInfo(path, type, duration);
    }

    /** The system's picker for the type: a document pick, or the gallery's. */
    public static Intent createPickIntent(Activity activity, String mimeType, boolean document) {
        Intent intent;
        if (document) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
        } else {
            intent = new Intent(Intent.ACTION_PICK, mimeType.startsWith("image")
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        return intent;
    }

    /** The chosen files' paths and their lengths (ms) in the chosen order; null once the screen is gone. */
    public static Pair<ArrayList<String>, ArrayList<Integer>> collectSelected(WeakReference<Activity> activity, List<MediaFileInfo> files) {
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<Integer> durations = new ArrayList<>();
        for (MediaFileInfo file : files) {
            if (activity.get() == null || activity.get().isFinishing()) {
                return null;
            }
            if (new File(file.getPath()).exists()) {
                paths.add(file.getPath());
                durations.add(file.getType() == 2 ? PHOTO_MS : (int) file.getDurationMs());
            }
        }
        return new Pair<>(paths, durations);
    }

    /** An entry for a file picked through the system picker, or null when it isn't of the type. */
    public static MediaFileInfo findFileInfo(String path, boolean photo) {
        int type = photo ? 2 : 1;
        return new File(path).isFile() && PickerCallbacks.matches(path, type) ? createInfo(path, type) : null;
    }
}
