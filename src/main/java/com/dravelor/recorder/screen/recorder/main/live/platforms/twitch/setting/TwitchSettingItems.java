/*
 * Builds the five Twitch settings rows in a fixed order and keeps them for lookup by id. Only the
 * resolution row gets a value, the label at the account's stored resolution index in the config's
 * resolution list.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.setting;

import android.content.Context;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.platforms.base.item.LoadingSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.config.TwitchLiveConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the Twitch settings screen: account, resolution, share link, pause image, sign out.
 */
public class TwitchSettingItems {

    /**
     * Receives the row's R.id value.
     */
    public interface OnItemClickListener {
        void onItemClick(int id);
    }

    private final TwitchLiveConfig config;
    /**
     * Reused list: createItems clears and refills this same object, so the adapter holding it sees
     * the new rows.
     */
    private final List<LiveSettingItem> items = new ArrayList<>();

    public TwitchSettingItems(TwitchLiveConfig config) {
        this.config = config;
    }

    /**
     * The context and listener parameters are not used here.
     */
    public List<LiveSettingItem> createItems(Context context, OnItemClickListener listener) {
        items.clear();
        items.add(new LiveSettingItem(R.id.live_setting_item_user_info, "Account"));
        LiveSettingItem resolution = new LiveSettingItem(R.id.live_setting_item_video_resolution, "Resolution");
        // A stored index of 1 shows "720p". An index outside 0 to 2 throws
        // IndexOutOfBoundsException.
        resolution.setValue(config.getResolutions().get(config.getResolutionIndex()).text);
        items.add(resolution);
        items.add(new LoadingSettingItem(R.id.live_setting_item_share_video, "Share"));
        items.add(new LiveSettingItem(R.id.live_setting_set_pause, "Pause image"));
        items.add(new LiveSettingItem(R.id.live_setting_item_logout, "Sign out"));
        return items;
    }

    /**
     * Returns null when no row has the id, which is always the case before createItems has run.
     */
    public LiveSettingItem findItem(int id) {
        for (LiveSettingItem item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }
}
