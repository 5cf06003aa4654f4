/*
 * Lists the image files found in the folder given by StoragePaths.getImageDir and reloads them on
 * every resume. The pictures list holds the absolute paths and the adapter holds the file names,
 * in the same order, so a row's position is also the index of its path. The path list goes to
 * PickerCache, and a tap hands the list and the index to PickerLauncher.
 */
package com.dravelor.recorder.screen.recorder.main.picture;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravelor.recorder.audio.videoeditor.base.storage.paths.StoragePaths;
import com.dravelor.recorder.audio.videoeditor.base.ui.BaseFragment;
import com.dravelor.recorder.screen.recorder.main.picture.picker.PickerLauncher;
import com.dravelor.recorder.screen.recorder.main.picture.picker.data.PickerCache;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The screenshots tab: the images in the screenshots folder, newest first; a tap opens one.
 */
public class PictureFragment extends BaseFragment {
    /**
     * Shows only file names; the matching absolute path sits at the same index in pictures.
     */
    private ArrayAdapter<String> adapter;
    private final ArrayList<String> pictures = new ArrayList<>();

    public static PictureFragment newInstance() {
        return new PictureFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is a valid index into pictures because both lists are filled
                // together in loadPictures.
                PickerLauncher.create().setImagePaths(pictures).setCurrentPosition(position)
                        .setFrom("pictureList").start(getActivity());
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPictures();
    }

    /**
     * Needs the adapter from onCreateView, which the fragment lifecycle runs before onResume. A
     * null folder or one that cannot be listed gives an empty list, but the old entries are still
     * cleared.
     */
    void loadPictures() {
        List<File> files = new ArrayList<>();
        String dir = StoragePaths.getImageDir();
        File[] found = dir == null ? null : new File(dir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // The name is lowercased so the extension check ignores case; for example, "a.JPG"
                // is kept and "b.gif" is dropped. Folders are dropped even if their names match.
                String name = file.getName().toLowerCase();
                return file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"));
            }
        });
        if (found != null) {
            files.addAll(Arrays.asList(found));
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Compares b to a, which gives newest first; for example, files modified at
                    // 200 and 100 are listed 200 first.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        }
        // Both lists are cleared before they are refilled, so a reload replaces the old entries
        // instead of adding to them.
        pictures.clear();
        adapter.clear();
        for (File file : files) {
            pictures.add(file.getAbsolutePath());
            adapter.add(file.getName());
        }
        PickerCache.put(pictures);
        adapter.notifyDataSetChanged();
    }
}
