/*
 * Lists the device's music in a plain list. onCreateView builds the list and starts the first
 * load; onPageShown queries the media store on a background thread and posts the tracks to the
 * adapter on the main thread, replacing what was shown. Taps go to the listener only if one is set
 * at the time of the tap.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravelor.recorder.screen.recorder.main.picture.picker.data.music.MusicListAdapter;
import com.dravelor.recorder.screen.recorder.main.picture.picker.model.PickedMediaItem;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The music picker's local tab: the device's music tracks from the media store, by title, read off
 * the main thread each time the tab is shown. Tapping one picks it.
 */
public class LocalMusicFragment extends Fragment {
    private final MusicListAdapter adapter = new MusicListAdapter();
    /**
     * Read on each tap, so it may be set before or after the view is created.
     */
    private MusicListAdapter.OnMusicSelectedListener listener;

    public static LocalMusicFragment newInstance(Bundle args) {
        LocalMusicFragment fragment = new LocalMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnMusicSelectedListener(MusicListAdapter.OnMusicSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onMediaSelected(position, adapter.getItem(position));
                }
            }
        });
        // The first load starts together with the view; each later call to onPageShown loads
        // again.
        onPageShown();
        return list;
    }

    public void onPageShown() {
        // getContext returns null while the fragment is not attached, and then nothing is loaded.
        if (getContext() == null) {
            return;
        }
        // The application context stays valid after the fragment is gone, so the query may still
        // run after the fragment has been detached.
        final Context context = getContext().getApplicationContext();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<PickedMediaItem> tracks = loadTracks(context);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread because setTracks notifies the list view, and
                        // list views must be changed there.
                        adapter.setTracks(tracks);
                    }
                });
            }
        });
    }

    static List<PickedMediaItem> loadTracks(Context context) {
        List<PickedMediaItem> tracks = new ArrayList<>();
        // The column indexes read below, 0 to 2, follow this order: path, title, length.
        String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor gives an empty list.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    tracks.add(new PickedMediaItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
                }
            } finally {
                // Closed in finally so a failing read still releases the cursor.
                cursor.close();
            }
        }
        return tracks;
    }
}
