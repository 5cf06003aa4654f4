/*
 * Binds LiveSettingItem rows to the durec_live_setting_item layout. Each row shows its title and
 * value, plus a progress view only for a LoadingSettingItem that reports loading. Taps are
 * reported to the listener by the row's id. The adapter keeps the list it is given rather than
 * copying it, so when the owner refills that list the rows update after a RecyclerView notify
 * call.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.setting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.platforms.base.item.LoadingSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSettingItem;

import java.util.List;

/**
 * Shows the settings rows; a tap on an enabled row goes to the screen by the row's id.
 */
public class TwitchSettingAdapter extends RecyclerView.Adapter<TwitchSettingAdapter.Holder> {
    private final TwitchSettingItems.OnItemClickListener listener;
    private final List<LiveSettingItem> items;

    public TwitchSettingAdapter(TwitchSettingItems.OnItemClickListener listener, List<LiveSettingItem> items) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.durec_live_setting_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LiveSettingItem item = items.get(position);
        // The view takes the row's id each time it is bound, so a recycled view carries the id of
        // the row it now shows.
        holder.itemView.setId(item.id);
        holder.title.setText(item.title);
        holder.value.setText(item.getValue());
        // Only a LoadingSettingItem can report loading; any other row always hides the progress
        // view.
        boolean loading = item instanceof LoadingSettingItem && ((LoadingSettingItem) item).isLoading();
        holder.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        // A disabled Android view does not deliver clicks, so a disabled row never reaches the
        // listener.
        holder.itemView.setEnabled(item.isEnabled());
        // Replaces the listener on every bind, so a recycled holder reports the id of the item it
        // currently shows.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item.id));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binding doesn't search the view
     * tree again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;
        final View progress;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.live_setting_item_title);
            value = itemView.findViewById(R.id.live_setting_item_value);
            progress = itemView.findViewById(R.id.live_setting_item_progress);
        }
    }
}
