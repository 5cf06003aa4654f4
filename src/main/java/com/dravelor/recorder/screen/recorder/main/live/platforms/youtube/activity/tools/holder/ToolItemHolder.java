/*
 * Binds a ToolItem to a row: it sets the title, and a tap anywhere on the row reports the item's
 * id to the item's listener.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.holder;

import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.item.ToolItem;

/**
 * A single tool: its title; a tap selects it.
 */
public class ToolItemHolder extends ToolViewHolder {
    private final TextView title;

    public ToolItemHolder(View itemView) {
        super(itemView);
        // The title view is looked up once here, so each bind only sets text.
        title = itemView.findViewById(R.id.live_tool_item_title);
    }

    @Override
    public void bind(ToolItem item) {
        title.setText(item.title);
        // The click listener is replaced on every bind, so a reused row reports the id of the item
        // bound last.
        itemView.setOnClickListener(v -> item.listener.onToolSelected(item.id));
    }
}
