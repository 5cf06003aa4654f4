/*
 * Shows albums as plain text rows built in code, themed through the wrapped context and styled
 * with the given text appearance. The album list is held by reference, so changes to it appear
 * once the adapter is refreshed.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker.adapter;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.model.MediaFolder;

import java.util.List;

/**
 * Rows of the picker's album list: each album's name and how many media it holds, in the row
 * theme and text style the picker passes for its media type.
 */
public class FolderSpinnerAdapter extends BaseAdapter {
    private final Context context;
    private final List<MediaFolder<MediaItem>> folders;
    private final int textStyle;

    public FolderSpinnerAdapter(Context context, List<MediaFolder<MediaItem>> folders, int rowTheme,
                                int popupStyle, int textStyle) {
        // Wrapping the context gives every row created here its defaults from rowTheme.
        this.context = new ContextThemeWrapper(context, rowTheme);
        this.folders = folders;
        this.textStyle = textStyle;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public MediaFolder<MediaItem> getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // Applied on every bind, so a recycled row also gets the style.
        TextViewCompat.setTextAppearance(row, textStyle);
        MediaFolder<MediaItem> folder = folders.get(position);
        // An album named "Camera" holding 12 items reads "Camera (12)".
        row.setText(folder.getName() + " (" + folder.getItems().size() + ")");
        return row;
    }
}
