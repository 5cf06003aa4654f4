/*
 * Extends the settings row with a switch state, false until setSwitched is called, which also
 * returns the item for chaining.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items;

/**
 * A settings row with a switch.
 */
public class LiveSwitchItem extends LiveSettingItem {
    public boolean switched;

    public LiveSwitchItem(int id) {
        super(id);
    }

    public LiveSwitchItem setSwitched(boolean switched) {
        this.switched = switched;
        return this;
    }
}
