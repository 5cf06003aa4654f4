/*
 * A LinearLayoutManager whose smoothScrollToPosition starts a default LinearSmoothScroller at a
 * target clamped to the last item.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * A linear layout whose smoothScrollToPosition glides there (a past-the-end position goes to the
 * last item).
 */
public class SmoothScrollLayoutManager extends LinearLayoutManager {
    public SmoothScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // For example, with 5 items and position 9, the target becomes 4.
        int last = state.getItemCount() - 1;
        // With an empty list no scroller is started.
        if (last < 0) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(Math.min(position, last));
        startSmoothScroll(scroller);
    }
}
