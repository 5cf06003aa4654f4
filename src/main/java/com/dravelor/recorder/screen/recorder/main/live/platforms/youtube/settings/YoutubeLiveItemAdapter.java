/*
 * Binds a list of LiveSettingItem to rows built in code. Each row is a horizontal LinearLayout
 * with a title TextView that takes the spare width and a value TextView at its end. The list is
 * kept by reference, not copied, so changes to it appear once the caller notifies the adapter.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.settings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSwitchItem;

import java.util.List;

/**
 * Shows the settings rows: title, value (or the switch's state) and summary.
 */
public class YoutubeLiveItemAdapter extends RecyclerView.Adapter<YoutubeLiveItemAdapter.Holder> {
    private final Context context;
    private final List<LiveSettingItem> items;

    public YoutubeLiveItemAdapter(Context context, List<LiveSettingItem> items) {
        this.context = context;
        this.items = items;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;

        Holder(LinearLayout row, TextView title, TextView value) {
            super(row);
            this.title = title;
            this.value = value;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        TextView value = new TextView(context);
        // Zero width with weight 1 makes the title fill whatever space the wrap-content value view
        // leaves.
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(value);
        return new Holder(row, title, value);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LiveSettingItem item = items.get(position);
        // The row gets the item's id, so code that finds views by id reaches the row of that item.
        holder.itemView.setId(item.id);
        // GONE hides the row, but the item still holds its position and still counts in
        // getItemCount.
        holder.itemView.setVisibility(item.visible ? View.VISIBLE : View.GONE);
        // With no summary only the title is shown; otherwise both appear in one view as
        // "title\nsummary".
        holder.title.setText(item.summary == null ? item.title : item.title + "\n" + item.summary);
        // Switch items show ON or OFF from their switched flag in place of a value.
        if (item instanceof LiveSwitchItem) {
            holder.value.setText(((LiveSwitchItem) item).switched ? "ON" : "OFF");
        } else {
            holder.value.setText(item.value);
        }
        // Holders are reused, so null must be set for non-clickable items; otherwise a recycled
        // row would keep the previous item's click listener.
        holder.itemView.setOnClickListener(item.clickable ? item.clickListener : null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
