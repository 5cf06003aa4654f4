/*
 * Shows the picker's media as a four-column grid. onCreate builds the adapter from MAX_COUNT and
 * the callbacks set so far; onViewCreated loads the albums in the background, then on the main
 * thread shows the first album, checks the ORIGINAL_MEDIAS paths and reports the albums.
 * onFolderSelected swaps the album shown without touching the selection. The callback setters must
 * run before onCreate, because the adapter only receives the values present at that point.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravelor.recorder.screen.recorder.main.picture.picker.adapter.MediaGridAdapter;
import com.dravelor.recorder.screen.recorder.main.picture.picker.image.ImageItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.VideoItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.model.MediaFolder;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker's media grid. It reads the device's images (DATA_TYPE 2) or videos (0) from the media
 * store off the main thread, groups them by album, newest first (the album with the newest item
 * comes first and is shown), checks the ORIGINAL_MEDIAS paths and hands the albums to the picker.
 */
public class MediaListFragment extends Fragment {
    /**
     * Any other data type reads pictures.
     */
    private static final int VIDEO = 0;

    public interface FoldersLoadedCallback<T> {
        void onFoldersLoaded(List<MediaFolder<T>> folders);
    }

    public interface FolderSelectCallback {
        void onFolderSelected(int position, MediaFolder<MediaItem> folder);
    }

    private MediaGridAdapter adapter;
    private FoldersLoadedCallback<MediaItem> foldersLoadedCallback;
    private MediaGridAdapter.ItemPickCallback itemPickCallback;
    private MediaGridAdapter.SelectionChangeCallback selectionChangeCallback;
    private MediaGridAdapter.PreviewClickCallback previewClickCallback;

    public void setFoldersLoadedCallback(FoldersLoadedCallback<MediaItem> callback) {
        foldersLoadedCallback = callback;
    }

    public void setItemPickCallback(MediaGridAdapter.ItemPickCallback callback) {
        itemPickCallback = callback;
    }

    public void setSelectionChangeCallback(MediaGridAdapter.SelectionChangeCallback callback) {
        selectionChangeCallback = callback;
    }

    public void setPreviewClickCallback(MediaGridAdapter.PreviewClickCallback callback) {
        previewClickCallback = callback;
    }

    public MediaGridAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a MAX_COUNT extra the limit is 9.
        adapter = new MediaGridAdapter(getArguments().getInt("MAX_COUNT", 9));
        // Copies the callback fields once, so setters called after this point do not reach the
        // adapter.
        adapter.setCallbacks(itemPickCallback, selectionChangeCallback, previewClickCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView grid = new RecyclerView(inflater.getContext());
        // Four columns, matching the adapter's cell width of a quarter of the screen.
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        grid.setAdapter(adapter);
        return grid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read on the main thread before the task starts, so the background code touches only
        // these locals and not the fragment.
        final Context context = getContext().getApplicationContext();
        final int type = getArguments().getInt("DATA_TYPE");
        final ArrayList<String> original = getArguments().getStringArrayList("ORIGINAL_MEDIAS");
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<MediaFolder<MediaItem>> folders = loadFolders(context, type);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The load may finish after the fragment has been removed; its results are
                        // then dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // With no albums, as when the cursor is null, the grid stays empty but the
                        // empty list is still reported.
                        if (!folders.isEmpty()) {
                            onFolderSelected(0, folders.get(0));
                        }
                        // Every album is searched, so a chosen item is checked even when it is not
                        // in the album shown; select skips paths already selected.
                        if (original != null) {
                            for (MediaFolder<MediaItem> folder : folders) {
                                for (MediaItem item : folder.getItems()) {
                                    if (original.contains(item.getPath())) {
                                        adapter.select(item);
                                    }
                                }
                            }
                        }
                        if (foldersLoadedCallback != null) {
                            foldersLoadedCallback.onFoldersLoaded(folders);
                        }
                    }
                });
            }
        });
    }

    public void onFolderSelected(int position, MediaFolder<MediaItem> folder) {
        adapter.setItems(folder.getName(), folder.getItems());
    }

    /**
     * Runs a blocking content query; here it is called only from the background task in
     * onViewCreated.
     */
    static List<MediaFolder<MediaItem>> loadFolders(Context context, int type) {
        Uri uri = type == VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        // Insertion order keeps albums in the order of their newest item: rows a (Camera), b
        // (Screens), c (Camera), newest first, give Camera [a, c] and then Screens [b].
        Map<String, MediaFolder<MediaItem>> albums = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(uri, columns, null, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    String album = cursor.getString(1);
                    MediaFolder<MediaItem> folder = albums.get(album);
                    if (folder == null) {
                        folder = new MediaFolder<>(album);
                        albums.put(album, folder);
                    }
                    // Every item of one load is the same kind, chosen by the type.
                    folder.getItems().add(type == VIDEO ? new VideoItem(path) : new ImageItem(path));
                }
            } finally {
                cursor.close();
            }
        }
        // Copied into a list so the albums can be reached by position, as onViewCreated does with
        // index 0.
        return new ArrayList<>(albums.values());
    }
}
