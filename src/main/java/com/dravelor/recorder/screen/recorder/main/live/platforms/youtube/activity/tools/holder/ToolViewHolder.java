/*
 * Base for the rows of the tools list: each subclass fills its views and wires clicks from a
 * ToolItem in bind, which may run again for a reused row.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.item.ToolItem;

/**
 * A row of the live tools list.
 */
public abstract class ToolViewHolder extends RecyclerView.ViewHolder {
    public ToolViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(ToolItem item);
}
