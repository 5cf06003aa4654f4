/*
 * Lays out a long image as a RecyclerView whose rows each stack two parts in a FrameLayout. The
 * image part comes from one ItemAdapter and the seam editor from a second one, overlaid at the
 * row's bottom. LongImageAdapter takes its row count from the image adapter alone. When binding,
 * it stores the row index in both holders and then hands them to their adapters. The edit part is
 * bound for every row except the last, since the last row has no next row to join to.
 */
package com.dravelor.recorder.screen.recorder.main.picture.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Vertical list of image rows for a long image. Each row shows the image adapter's holder for its
 * item; every row but the last also carries, at its bottom edge, the edit adapter's holder for the
 * seam between it and the next row.
 */
public class LongImageRecyclerView extends RecyclerView {

    public LongImageRecyclerView(Context context) {
        super(context);
    }

    public LongImageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An existing layout manager is kept; the adapter is returned so the caller can send change
     * notifications to it.
     */
    public LongImageAdapter setAdapters(ItemAdapter imageAdapter, ItemAdapter editAdapter, List<?> items) {
        LongImageAdapter adapter = new LongImageAdapter(imageAdapter, editAdapter);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        }
        setAdapter(adapter);
        return adapter;
    }

    /** A row part's view and the index of the row it is bound to. */
    public static class ItemHolder {
        public final View itemView;
        /**
         * Stays -1 until the holder's row is first bound.
         */
        int itemIndex = -1;

        public ItemHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getItemIndex() {
            return itemIndex;
        }
    }

    public abstract static class ItemAdapter {
        /**
         * Only the image adapter's count is used to size the list; the edit adapter is asked only
         * to create and bind holders.
         */
        public abstract int getCount();

        public abstract void onBindHolder(ItemHolder holder, int position);

        public abstract ItemHolder onCreateHolder(ViewGroup parent, int viewType);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ItemHolder image;
        final ItemHolder edit;

        RowHolder(FrameLayout row, ItemHolder image, ItemHolder edit) {
            super(row);
            this.image = image;
            this.edit = edit;
        }
    }

    public static class LongImageAdapter extends RecyclerView.Adapter<RowHolder> {
        private final ItemAdapter imageAdapter;
        private final ItemAdapter editAdapter;

        LongImageAdapter(ItemAdapter imageAdapter, ItemAdapter editAdapter) {
            this.imageAdapter = imageAdapter;
            this.editAdapter = editAdapter;
        }

        @Override
        public int getItemCount() {
            return imageAdapter.getCount();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Both adapters are handed the FrameLayout row as parent, and the same viewType.
            ItemHolder image = imageAdapter.onCreateHolder(row, viewType);
            row.addView(image.itemView);
            ItemHolder edit = editAdapter.onCreateHolder(row, viewType);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            // Added after the image, so it is drawn on top of it, pinned to the row's bottom edge.
            row.addView(edit.itemView, lp);
            return new RowHolder(row, image, edit);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            // The index is set before onBindHolder, so the adapter can read it through
            // getItemIndex.
            holder.image.itemIndex = position;
            imageAdapter.onBindHolder(holder.image, position);
            holder.edit.itemIndex = position;
            // Edit holder i stands for the seam between rows i and i+1; with 3 rows, rows 0 and 1
            // show it and row 2 hides it. Because this depends on the count, rows near the end
            // must be bound again when the count changes.
            if (position < getItemCount() - 1) {
                holder.edit.itemView.setVisibility(View.VISIBLE);
                editAdapter.onBindHolder(holder.edit, position);
            } else {
                holder.edit.itemView.setVisibility(View.GONE);
            }
        }
    }
}
