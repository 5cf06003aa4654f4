/*
 * Holds one album's items and, separately, a selection matched by file path, so items checked in
 * one album stay selected after setItems swaps in another. Cells are built in code as square
 * frames with a picture and a corner check box. Clicks go to three callbacks set together by
 * setCallbacks: a pick when the limit is one, a preview otherwise, and a veto asked inside toggle
 * before any check box change.
 */
package com.dravelor.recorder.screen.recorder.main.picture.picker.adapter;

import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.VideoItem;
import com.dravelor.recorder.screen.recorder.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of one album's media. With a limit of one, tapping an item picks it; otherwise each item
 * has a check box, at most maxCount items are checked, and tapping the picture asks for a preview.
 * The selection is kept across albums.
 */
public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.Holder> {

    public interface ItemPickCallback {
        boolean onItemPicked(int position, MediaItem media);
    }

    public interface SelectionChangeCallback {
        /** Asked before a check box changes; false keeps it as it is. */
        boolean acceptSelection(String folderTag, boolean wasSelected, List<MediaItem> selectedItems);
    }

    public interface PreviewClickCallback {
        void onPreviewClicked(View v, int position);
    }

    /**
     * Also sets how cells behave: above 1 the check boxes show, and exactly 1 makes a tap on the
     * picture pick the item.
     */
    private final int maxCount;
    private String folderTag;
    private List<MediaItem> items = new ArrayList<>();
    private final List<MediaItem> selected = new ArrayList<>();
    private ItemPickCallback pickCallback;
    private SelectionChangeCallback selectionCallback;
    private PreviewClickCallback previewCallback;

    public MediaGridAdapter(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setCallbacks(ItemPickCallback pick, SelectionChangeCallback selection, PreviewClickCallback preview) {
        pickCallback = pick;
        selectionCallback = selection;
        previewCallback = preview;
    }

    /**
     * The tag is later passed to the selection callback; the selection itself is left as it is.
     */
    public void setItems(String folderTag, List<MediaItem> items) {
        this.folderTag = folderTag;
        this.items = items;
        notifyDataSetChanged();
    }

    public List<MediaItem> getItems() {
        return items;
    }

    /**
     * Returns the adapter's own list, so a caller that changes it changes the selection.
     */
    public List<MediaItem> getSelectedItems() {
        return selected;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void clearSelection() {
        selected.clear();
    }

    /**
     * Searches only the album shown now, not the selection.
     */
    public MediaItem findByPath(String path) {
        for (MediaItem item : items) {
            if (TextUtils.equals(item.getPath(), path)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Skips a path that is already selected, so repeated calls add it once.
     */
    public void select(MediaItem item) {
        if (findSelected(item.getPath()) == null) {
            selected.add(item);
        }
    }

    private MediaItem findSelected(String path) {
        for (MediaItem item : selected) {
            if (TextUtils.equals(item.getPath(), path)) {
                return item;
            }
        }
        return null;
    }

    /** Checks or unchecks the item at position; false when the limit or the callback refused. */
    public boolean toggle(int position) {
        MediaItem item = items.get(position);
        // Matched by path rather than by object, since items of another album or another load can
        // be different objects with the same path.
        MediaItem current = findSelected(item.getPath());
        boolean wasSelected = current != null;
        // a refused change is drawn again, so the box shows the selection
        notifyItemChanged(position);
        // The limit stops only additions: with maxCount 3 and three selected, checking a fourth
        // returns false, while unchecking one of the three still goes on to the callback.
        if (!wasSelected && selected.size() >= maxCount) {
            return false;
        }
        // The callback sees the selection as it was before the change.
        if (selectionCallback != null && !selectionCallback.acceptSelection(folderTag, wasSelected, selected)) {
            return false;
        }
        if (wasSelected) {
            selected.remove(current);
        } else {
            selected.add(item);
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(parent.getContext());
        // Four squares across the screen width: on a screen 1080 pixels wide each cell is 270 by
        // 270.
        int size = parent.getResources().getDisplayMetrics().widthPixels / 4;
        cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(size, size));
        CheckBox check = new CheckBox(parent.getContext());
        check.setVisibility(maxCount > 1 ? View.VISIBLE : View.GONE);
        cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new Holder(cell, image, check);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        MediaItem item = items.get(position);
        // Videos get a thumbnail frame taken from the file; pictures are decoded at a reduced
        // sample size.
        if (item instanceof VideoItem) {
            holder.image.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.getPath(),
                    MediaStore.Images.Thumbnails.MINI_KIND));
        } else {
            BitmapFactory.Options options = ImageUtils.decodeBounds(item.getPath());
            options.inSampleSize = ImageUtils.computeSampleSize(options, -1, 256 * 256);
            // decodeBounds hands back options set for a size-only read; turning that off makes the
            // second decode return pixels at the chosen sample size.
            options.inJustDecodeBounds = false;
            holder.image.setImageBitmap(BitmapFactory.decodeFile(item.getPath(), options));
        }
        // Recomputed on every bind, so a recycled cell does not keep the check of the item it
        // showed before.
        holder.check.setChecked(findSelected(item.getPath()) != null);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read at click time, because the position passed to
                // onBindViewHolder can be out of date by then.
                toggle(holder.getAdapterPosition());
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int at = holder.getAdapterPosition();
                if (maxCount == 1) {
                    if (pickCallback != null) {
                        pickCallback.onItemPicked(at, items.get(at));
                    }
                } else if (previewCallback != null) {
                    previewCallback.onPreviewClicked(v, at);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final CheckBox check;

        Holder(View itemView, ImageView image, CheckBox check) {
            super(itemView);
            this.image = image;
            this.check = check;
        }
    }
}
