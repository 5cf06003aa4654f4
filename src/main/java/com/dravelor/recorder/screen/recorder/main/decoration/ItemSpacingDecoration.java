/*
 * Adds a fixed gap below every RecyclerView item, sized in dp so it looks the same across screen
 * densities.
 */
package com.dravelor.recorder.screen.recorder.main.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space below each list item (8 dp).
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public ItemSpacingDecoration(Context context) {
        // Converted to pixels once: at density 2.75, 8 × 2.75 gives 22 px.
        space = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}
