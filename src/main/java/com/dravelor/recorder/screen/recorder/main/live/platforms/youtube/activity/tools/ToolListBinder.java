/*
 * Fills the caller's list and id index with one ToolItem per row of a fixed table. Both are
 * cleared first, so binding again does not duplicate entries. Each row gives the item id, its view
 * type and the string resource of its title, and all items share the one listener.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.content.Context;
import android.util.SparseArray;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.item.ToolItem;

import java.util.List;

/**
 * The live tools offered: goals, component locations, message robot, donations, donation ranking
 * and news notification.
 */
class ToolListBinder {

    /**
     * Callers pass a single listener that is also a ToolItem.ToolClick.
     */
    interface ToolClickListener extends ToolItem.ToolClick {
    }

    static void bindToolItems(Context context, List<ToolItem> items, SparseArray<ToolItem> byId, ToolClickListener listener) {
        // Column 1 is the view type: only the location row uses 2, the paired layout. The list
        // keeps this table's order.
        int[][] tools = {
                {R.id.live_tool_item_goal, 1, R.string.durec_live_goals},
                {R.id.live_tool_item_location_broadcaster, 2, R.string.durec_ytb_tool_location_broadcaster},
                {R.id.live_tool_item_msg_robot, 1, R.string.durec_message_robot},
                {R.id.live_tool_item_donate_info, 1, R.string.durec_ytb_tool_donate_info},
                {R.id.live_tool_item_donate_rank, 1, R.string.durec_ytb_tool_donate_rank},
                {R.id.live_tool_item_news_noti, 1, R.string.new_info_notification},
        };
        items.clear();
        byId.clear();
        for (int[] tool : tools) {
            ToolItem item = new ToolItem(tool[0], tool[1], context.getString(tool[2]), listener);
            items.add(item);
            // The index is keyed by id, so a repeated id would overwrite the earlier entry here
            // while both stay in items.
            byId.put(item.id, item);
        }
    }
}
