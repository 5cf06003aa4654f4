/*
 * Shows music tracks as single text rows built in code; setTracks replaces the list and redraws.
 * The listener type is declared here for the music fragments, which call it with the tapped row's
 * index and track.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker.data.music;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.picture.picker.model.PickedMediaItem;
import com.dravelor.recorder.screen.recorder.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a music list: each track's title and length. Tapping a row picks the track.
 */
public class MusicListAdapter extends BaseAdapter {

    public interface OnMusicSelectedListener {
        void onMediaSelected(int index, PickedMediaItem item);
    }

    /**
     * Starts empty so the list can be shown before any load finishes.
     */
    private List<PickedMediaItem> tracks = new ArrayList<>();

    public void setTracks(List<PickedMediaItem> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public PickedMediaItem getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // Converts 16 density-independent pixels to screen pixels: at density 2.0 the padding is
        // 32 pixels on each side.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        PickedMediaItem track = tracks.get(position);
        // Two spaces separate the title from the length as formatted by TimeFormatter.
        row.setText(track.getTitle() + "  " + TimeFormatter.formatTime(track.getDuration()));
        return row;
    }
}
