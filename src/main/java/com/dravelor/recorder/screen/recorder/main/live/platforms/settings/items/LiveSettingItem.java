/*
 * Describes one row of a live settings page as a plain data holder. Its setters return the item,
 * so a row can be built in one chain, for example new
 * LiveSettingItem(id).setTitle(t).setValue(v).setEnabled(false).
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items;

import android.view.View;

/**
 * A row of a live settings page: its id (the row's view id), icon, title, summary and value.
 */
public class LiveSettingItem {
    /**
     * Fixed at construction because it identifies the row.
     */
    public final int id;
    public int icon;
    public String title;
    public String summary;
    public String value;
    /**
     * A new row is visible, clickable and enabled, and unchecked, until a setter changes it.
     */
    public boolean visible = true;
    public boolean clickable = true;
    public boolean checked;
    public boolean enabled = true;
    /**
     * Null until setClickListener is called.
     */
    public View.OnClickListener clickListener;

    public LiveSettingItem(int id) {
        this.id = id;
    }

    public LiveSettingItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public LiveSettingItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public LiveSettingItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public LiveSettingItem setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public LiveSettingItem setValue(String value) {
        this.value = value;
        return this;
    }

    public LiveSettingItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LiveSettingItem setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public LiveSettingItem setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public LiveSettingItem setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the item like the other setters, so it can end a chain.
     */
    public LiveSettingItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
}
