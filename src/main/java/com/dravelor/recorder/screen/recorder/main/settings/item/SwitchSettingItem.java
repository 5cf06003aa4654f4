/*
 * Plain mutable fields, set through chained with-methods that each return this, as in
 * SettingItem.create(id).withTitle(t).withSwitch(true).withChecked(on). Fields left unset keep
 * Java defaults: icon 0, strings and listeners null, booleans false.
 */
package com.dravelor.recorder.screen.recorder.main.settings.item;

import android.view.View;

import com.dravelor.recorder.screen.recorder.ui.DuSwitchButton;

/**
 * A settings row: icon, title, detail, a click listener, and a switch with its state and listener
 * when it has one.
 */
public class SwitchSettingItem extends SettingItem {
    public int icon;
    public String title;
    public String detail;
    /**
     * When false, ItemViewHolder hides the switch, but it still applies checked to it.
     */
    public boolean hasSwitch;
    /**
     * ItemViewHolder writes this when the user toggles, so it holds the live state, not only the
     * initial one.
     */
    public boolean checked;
    public View.OnClickListener clickListener;
    public DuSwitchButton.OnCheckedChangeListener switchListener;

    public SwitchSettingItem(int id) {
        super(id);
    }

    public SwitchSettingItem withIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public SwitchSettingItem withTitle(String title) {
        this.title = title;
        return this;
    }

    public SwitchSettingItem withDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public SwitchSettingItem withClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public SwitchSettingItem withSwitch(boolean hasSwitch) {
        this.hasSwitch = hasSwitch;
        return this;
    }

    public SwitchSettingItem withChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public SwitchSettingItem withSwitchListener(DuSwitchButton.OnCheckedChangeListener listener) {
        this.switchListener = listener;
        return this;
    }
}
