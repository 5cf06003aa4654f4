/*
 * Binds the settings model's row list to a RecyclerView and lets the screen change rows in place.
 * The adapter holds the model's own list, not a copy, so updateItemValue, setItemLoading and both
 * remove methods change the model too. Each of them then sends the matching notify call, so only
 * the affected row is redrawn.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

import java.util.List;

/**
 * Shows the model's rows; a click goes to the listener with the row's id and the row.
 */
public class MultiCastSettingAdapter extends RecyclerView.Adapter<MultiCastSettingAdapter.Holder> {
    private final Context context;
    private final List<MultiCastSettingItem> items;
    private final MultiCastSettingModel.SettingListener listener;

    public MultiCastSettingAdapter(Context context, MultiCastSettingModel model,
                                   MultiCastSettingModel.SettingListener listener) {
        this.context = context;
        this.items = model.items;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.durec_live_setting_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MultiCastSettingItem item = items.get(position);
        holder.title.setText(item.title);
        holder.value.setText(item.value);
        holder.progress.setVisibility(item.loading ? View.VISIBLE : View.GONE);
        // The click passes the row object as the extra, so for a sign-out Entry the listener can
        // read which platform it belongs to.
        holder.itemView.setOnClickListener(v -> listener.onSettingClick(item.id, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the first match by id. The model gives every sign-out entry the same id, so an
     * id-based update or removal reaches only the first of them; removeEntry instead finds a row
     * by the object itself.
     */
    private int indexOf(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An unknown id is ignored and nothing is redrawn.
     */
    public void updateItemValue(int id, String value) {
        int index = indexOf(id);
        if (index >= 0) {
            items.get(index).value = value;
            notifyItemChanged(index);
        }
    }

    public void setItemLoading(int id, boolean loading) {
        int index = indexOf(id);
        if (index >= 0) {
            items.get(index).loading = loading;
            notifyItemChanged(index);
        }
    }

    public void removeEntry(MultiCastSettingItem.Entry entry) {
        // List.indexOf uses equals, which MultiCastSettingItem does not override, so this finds
        // that exact entry object.
        int index = items.indexOf(entry);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void removeItem(int id) {
        int index = indexOf(id);
        if (index >= 0) {
            items.remove(index);
            notifyItemRemoved(index);
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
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
