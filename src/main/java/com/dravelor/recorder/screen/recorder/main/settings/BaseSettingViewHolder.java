package com.dravelor.recorder.screen.recorder.main.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravelor.recorder.screen.recorder.main.settings.item.SettingItem;

/**
 * Holds a settings row's view; a section title shows as laid out.
 */
public class BaseSettingViewHolder extends RecyclerView.ViewHolder {

    public BaseSettingViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(SettingItem item) {
    }
}
