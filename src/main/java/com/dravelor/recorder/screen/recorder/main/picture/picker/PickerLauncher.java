/*
 * Collects the preview screen's inputs through chained setters and turns them into one intent only
 * when started. The path list itself stays behind in PathListCache; just the key that put returns
 * goes into the intent, next to the start position, the origin string, the mode, the already
 * picked paths and the limit. Both start methods check the position against the path list held at
 * that moment, so the setters may come in any order but must all run before start.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravelor.recorder.screen.recorder.main.picture.picker.data.PathListCache;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens pictures in the preview screen (MediaPreviewActivity), starting at the current position.
 * The paths go through PathListCache; mode 1 lets the user pick among them, starting from the
 * given picked paths and up to maxCount.
 */
public class PickerLauncher {
    /**
     * setImagePaths stores the caller's list itself, while withItems builds a fresh one.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private int currentPosition;
    private String from;
    private int mode;
    private ArrayList<String> pickedPaths;
    private int maxCount;

    public static PickerLauncher create() {
        return new PickerLauncher();
    }

    public PickerLauncher setImagePaths(ArrayList<String> paths) {
        imagePaths = paths;
        return this;
    }

    /**
     * Keeps only each item's path, in the items' order, so positions in the preview match
     * positions in the list given.
     */
    public PickerLauncher withItems(List<MediaItem> items) {
        imagePaths = new ArrayList<>();
        for (MediaItem item : items) {
            imagePaths.add(item.getPath());
        }
        return this;
    }

    public PickerLauncher setCurrentPosition(int position) {
        currentPosition = position;
        return this;
    }

    public PickerLauncher setFrom(String from) {
        this.from = from;
        return this;
    }

    public PickerLauncher withMode(int mode) {
        this.mode = mode;
        return this;
    }

    public PickerLauncher withPaths(ArrayList<String> paths) {
        pickedPaths = paths;
        return this;
    }

    public PickerLauncher withMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    /**
     * Each call stores a new copy of the paths under a new key, so starting twice adds two entries
     * to the cache.
     */
    private Intent intent(Context context) {
        Intent intent = new Intent(context, MediaPreviewActivity.class);
        intent.putExtra("preview_path_list_key", PathListCache.put(imagePaths));
        intent.putExtra("current_item", currentPosition);
        intent.putExtra("from", from);
        intent.putExtra("mode", mode);
        intent.putStringArrayListExtra("paths", pickedPaths);
        intent.putExtra("maxCount", maxCount);
        return intent;
    }

    public void start(Context context) {
        // An empty list fails for every position, so nothing starts; with three paths the valid
        // positions are 0 to 2, and 3 is refused silently.
        if (currentPosition < 0 || currentPosition >= imagePaths.size()) {
            return;
        }
        Intent intent = intent(context);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // itself an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void start(Activity activity, int requestCode) {
        if (currentPosition < 0 || currentPosition >= imagePaths.size()) {
            return;
        }
        activity.startActivityForResult(intent(activity), requestCode);
    }
}
