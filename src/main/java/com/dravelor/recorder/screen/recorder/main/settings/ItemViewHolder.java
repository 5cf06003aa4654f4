/*
 * Finds its four child views once, in the constructor. bind casts the row to SwitchSettingItem,
 * copies icon, title, detail, click listener and switch state onto the views, and then wires the
 * switch so that a toggle first updates item.checked and then calls the item's own switchListener.
 */
package com.dravelor.recorder.screen.recorder.main.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.settings.item.SettingItem;
import com.dravelor.recorder.screen.recorder.main.settings.item.SwitchSettingItem;
import com.dravelor.recorder.screen.recorder.ui.DuSwitchButton;

/**
 * A settings row: icon, title, detail (hidden when empty), and its switch, whose state the row
 * keeps; a tap on the row goes to its click listener.
 */
public class ItemViewHolder extends BaseSettingViewHolder {
    private final ImageView icon;
    private final TextView title;
    private final TextView detail;
    private final DuSwitchButton switchButton;

    public ItemViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.setting_item_icon);
        title = (TextView) itemView.findViewById(R.id.setting_item_title);
        detail = (TextView) itemView.findViewById(R.id.setting_item_detail);
        switchButton = (DuSwitchButton) itemView.findViewById(R.id.setting_item_switch);
    }

    @Override
    public void bind(SettingItem settingItem) {
        // Only SwitchSettingItem rows may be bound to this holder; any other SettingItem throws
        // ClassCastException here.
        final SwitchSettingItem item = (SwitchSettingItem) settingItem;
        icon.setImageResource(item.icon);
        title.setText(item.title);
        detail.setText(item.detail);
        // Both null and "" hide the detail line; for example, a detail of "" gives GONE.
        detail.setVisibility(item.detail == null || item.detail.isEmpty() ? View.GONE : View.VISIBLE);
        itemView.setOnClickListener(item.clickListener);
        switchButton.setVisibility(item.hasSwitch ? View.VISIBLE : View.GONE);
        // The old listener is cleared before setChecked. Otherwise, restoring the state of a
        // recycled row would fire the previous row's listener and write into that row's item.
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(item.checked);
        switchButton.setOnCheckedChangeListener(new DuSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(DuSwitchButton view, boolean isChecked) {
                // The state is stored in the item, so when the row is bound again after scrolling
                // it shows the user's choice and not the initial one.
                item.checked = isChecked;
                if (item.switchListener != null) {
                    item.switchListener.onCheckedChanged(view, isChecked);
                }
            }
        });
    }
}
