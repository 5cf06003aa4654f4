/*
 * Reuses the recordings list adapter for a grid of pictures. Selection rules and the select bar
 * stay the parent's. This subclass swaps the item layout, gives each cell a fixed size and opens a
 * tapped file in the gallery instead of the player. The size only reaches holders created after
 * setItemSize, since binding never resets layout params.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.GalleryActivity;
import com.dravelor.recorder.audio.videoeditor.picker.MediaFileInfo;

import java.util.List;

/**
 * The screenshots grid: square cells with the same selection rules as the recordings list; a
 * tap outside selection opens the gallery at that picture.
 */
public class ScreenShotAdapter extends VideoListAdapter {
    private final Context context;
    private int itemWidth;
    private int itemHeight;

    /** type: 2 images. */
    public ScreenShotAdapter(Context context, List<MediaFileInfo> files, int type) {
        this.context = context;
        // The parent keeps only the flag, which lets a long press start selection; the type byte
        // is not stored.
        setMode(true, (byte) type);
        setData(files);
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        notifyDataSetChanged();
    }

    public void setSelectViews(TextView countText, TextView percentText, CompoundButton checkAll, View bar) {
        bindSelectViews(countText, percentText, checkAll, bar);
    }

    public void resetSelection() {
        clearSelection();
    }

    /** Keeps selecting with the given file picked as well (null: just refreshes). */
    public void updateSelection(MediaFileInfo info) {
        // Picks the file without touching selectMode, so its check box only appears if selection
        // is already on; refreshSelectViews then recounts for the bar.
        if (info != null) {
            info.setSelected(true);
        }
        refreshSelectViews();
        notifyDataSetChanged();
    }

    @Override
    protected int itemLayout() {
        return R.layout.editor_screenshot_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // A width of 0 means setItemSize has not run, so the inflated layout's own params stay.
        if (itemWidth > 0) {
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        }
        return holder;
    }

    @Override
    protected void open(MediaFileInfo info) {
        // Prefers the activity given to attach and falls back to the constructor's context; the
        // gallery gets the full item list, not the detail-filtered one, and starts at the tapped
        // file.
        GalleryActivity.startFromInfos(activity != null ? activity : context, items, info);
    }
}
