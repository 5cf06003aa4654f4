package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.settings;

import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.setting.TwitchSettingAdapter;

import java.util.List;

/**
 * The settings rows of the Facebook screen; a tap goes to the screen's onItemSelected.
 */
public class LiveSettingsAdapter extends TwitchSettingAdapter {

    public LiveSettingsAdapter(FacebookSettingAdapterHelper.LiveCallback callback, List<LiveSettingItem> items) {
        super(callback::onItemSelected, items);
    }
}
