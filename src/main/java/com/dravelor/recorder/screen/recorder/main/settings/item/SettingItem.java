package com.dravelor.recorder.screen.recorder.main.settings.item;

/**
 * A row of a settings list: its id and its kind (1 a row, 2 the version, 3 a card, 4 a section
 * title).
 */
public class SettingItem {
    public final int id;
    public int viewType = 1;

    public SettingItem(int id) {
        this.id = id;
    }

    /** A row with icon, title and detail, which may carry a switch. */
    public static SwitchSettingItem create(int id) {
        return new SwitchSettingItem(id);
    }
}
