/*
 * Connects ItemTouchHelper drag gestures on a RecyclerView to an ItemMoveListener, which receives
 * the adapter positions of each drag step. View holders that implement SelectedItemViewHolder are
 * told when a drag begins and when it ends.
 */
package com.dravelor.videoglitch.picker;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Long press and drag reorders the chosen files' strip.
 */
public class SelectedItemTouchCallback extends ItemTouchHelper.Callback {
    public interface ItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }

    public interface SelectedItemViewHolder {
        void onItemSelected();

        void onItemClear();
    }

    private final ItemMoveListener listener;

    public SelectedItemTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Left and right drag only, with no swipe flags, so onSwiped has nothing to handle.
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Called each time the dragged row passes another; returning true tells the helper the
        // move took place, so it keeps tracking from the new position.
        listener.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state also arrives here when a drag ends, so only non-idle states mark the
        // holder as selected; the end is reported in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof SelectedItemViewHolder) {
            ((SelectedItemViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof SelectedItemViewHolder) {
            ((SelectedItemViewHolder) viewHolder).onItemClear();
        }
    }
}
