/*
 * Keeps two views of the same data in step: the list of files and the adapter's file names.
 * loadVideos fills both together, so a list position indexes both. Batch delete mode is one flag,
 * changed only through setBatchDeleteMode. That method also shows the delete button, switches the
 * ListView's choice mode and broadcasts the new state locally. onResume clears the marks and
 * reloads the folder, and each load hands the file list to VideoCache.
 */
package com.dravelor.recorder.screen.recorder.main.videos.local;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.audio.videoeditor.base.ui.BaseFragment;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.main.videos.cache.VideoCache;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The local videos tab: the recordings in the recordings folder, newest first. A tap plays one; a
 * long press starts batch delete mode, in which taps mark recordings and the delete button removes
 * the marked ones, until exitBatchDeleteMode() (the back key) leaves it. The home page hears of the
 * mode through the batch-delete broadcast.
 */
public class VideosFragment extends BaseFragment {
    private ListView listView;
    private Button deleteButton;
    private ArrayAdapter<String> adapter;
    /**
     * Index-aligned with the adapter's rows; deleteMarked and the tap handler look files up by
     * list position.
     */
    private final List<File> videos = new ArrayList<>();
    private boolean batchDeleteMode;

    public static VideosFragment newInstance() {
        return new VideosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(inflater.getContext());
        // Zero height with weight 1 lets the list take all the space above the delete button.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        deleteButton = new Button(inflater.getContext());
        deleteButton.setText(R.string.delete);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMarked();
            }
        });
        root.addView(deleteButton);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In batch delete mode the tap is left to the ListView, which toggles the row's
                // mark in multiple choice mode.
                if (!batchDeleteMode) {
                    listView.setItemChecked(position, false);
                    ShareUtils.open(getActivity(), videos.get(position).getAbsolutePath());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (batchDeleteMode) {
                    return false;
                }
                // The mode is switched on first because setItemChecked does nothing while the
                // choice mode is none.
                setBatchDeleteMode(true);
                listView.setItemChecked(position, true);
                return true;
            }
        });
        return root;
    }

    /** Deletes the marked recordings, leaves batch delete mode and lists the folder again. */
    private void deleteMarked() {
        // Maps positions to checked state; an unmarked row can remain with the value false, hence
        // the valueAt test.
        SparseBooleanArray marked = listView.getCheckedItemPositions();
        for (int i = 0; i < marked.size(); i++) {
            if (marked.valueAt(i)) {
                // A file that fails to delete stays in the folder and so reappears on the reload
                // below.
                videos.get(marked.keyAt(i)).delete();
            }
        }
        // Marks are dropped before reloading, since after deletions the old positions would point
        // at other files.
        exitBatchDeleteMode();
        loadVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The folder may have changed while the fragment was away, which would shift positions
        // under any old marks.
        listView.clearChoices();
        loadVideos();
    }

    /** Lists the MP4 files of the recordings folder, newest first. */
    void loadVideos() {
        videos.clear();
        String dir = StoragePaths.Video.getDirectory();
        // A null directory or a failed listing leaves the list empty.
        File[] files = dir == null ? null : new File(dir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The extension test ignores case, so "a.MP4" counts; folders are skipped.
                return file.isFile() && file.getName().toLowerCase().endsWith(".mp4");
            }
        });
        if (files != null) {
            videos.addAll(Arrays.asList(files));
            Collections.sort(videos, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b to a sorts by modification time, newest first: a file modified
                    // at 200 comes before one at 100.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        }
        VideoCache.put(videos);
        adapter.clear();
        for (File video : videos) {
            adapter.add(video.getName());
        }
        adapter.notifyDataSetChanged();
    }

    public boolean isBatchDeleteMode() {
        return batchDeleteMode;
    }

    /** Leaves batch delete mode, dropping the marks. */
    public void exitBatchDeleteMode() {
        listView.clearChoices();
        setBatchDeleteMode(false);
        // Redraws the rows so the cleared checks disappear.
        adapter.notifyDataSetChanged();
    }

    private void setBatchDeleteMode(boolean on) {
        batchDeleteMode = on;
        deleteButton.setVisibility(on ? View.VISIBLE : View.GONE);
        listView.setChoiceMode(on ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        // A receiver must use this exact action and the extra name "batchDeleteMode".
        Intent intent = new Intent("com.dravelor.recorder.rec.batch.delete.mode");
        intent.putExtra("batchDeleteMode", on);
        // Needs the fragment attached, since getActivity() supplies the context for the broadcast
        // manager.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
