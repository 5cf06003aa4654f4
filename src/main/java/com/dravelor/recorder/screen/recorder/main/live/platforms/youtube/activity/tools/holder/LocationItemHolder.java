package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.holder;

import android.view.View;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.item.ToolItem;

/**
 * The two component location tools: where the streamer and where the viewers see the live tools.
 */
public class LocationItemHolder extends ToolViewHolder {

    public LocationItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(ToolItem item) {
        for (int id : new int[]{R.id.live_tool_item_location_broadcaster, R.id.live_tool_item_location_viewers}) {
            itemView.findViewById(id).setOnClickListener(v -> item.listener.onToolSelected(id));
        }
    }
}
