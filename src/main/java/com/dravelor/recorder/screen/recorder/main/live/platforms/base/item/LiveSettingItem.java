package com.dravelor.recorder.screen.recorder.main.live.platforms.base.item;

/**
 * One row of a live settings list: its id, title and shown value.
 */
public class LiveSettingItem {
    public final int id;
    public final String title;
    private String value;
    private boolean enabled = true;

    public LiveSettingItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
