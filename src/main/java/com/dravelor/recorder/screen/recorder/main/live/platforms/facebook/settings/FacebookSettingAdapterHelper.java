/*
 * Builds the Facebook settings rows from the live config and keeps them, so a row can later be
 * found by its resource id to change its value. createItems must run before getItem, which
 * otherwise finds nothing.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.settings;

import android.content.Context;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.common.ui.picker.ResolutionPicker;
import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.base.item.LoadingSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.activity.FacebookLiveConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the Facebook settings screen: account, resolution, share link, pause image, sign out.
 */
public class FacebookSettingAdapterHelper {

    public interface LiveCallback {
        void onItemSelected(int id);
    }

    private final FacebookLiveConfig config;
    private final List<LiveSettingItem> items = new ArrayList<>();

    public FacebookSettingAdapterHelper(FacebookLiveConfig config) {
        this.config = config;
    }

    public List<LiveSettingItem> createItems(Context context, LiveCallback callback) {
        // Clearing first makes each call rebuild the five rows rather than append a second set.
        items.clear();
        LiveSettingItem user = new LiveSettingItem(R.id.live_setting_item_user_info, "Account");
        user.setValue(config.getUserName());
        items.add(user);
        LiveSettingItem resolution = new LiveSettingItem(R.id.live_setting_item_video_resolution, "Resolution");
        // The config's resolution is used as an index into ResolutionPicker.RESOLUTIONS, so it
        // must lie within that array.
        resolution.setValue(ResolutionPicker.RESOLUTIONS[config.getResolution()]);
        items.add(resolution);
        items.add(new LoadingSettingItem(R.id.live_setting_item_share_video, "Share"));
        items.add(new LiveSettingItem(R.id.live_setting_set_pause, "Pause image"));
        items.add(new LiveSettingItem(R.id.live_setting_item_logout, "Sign out"));
        return items;
    }

    public LiveSettingItem getItem(int id) {
        for (LiveSettingItem item : items) {
            if (item.id == id) {
                return item;
            }
        }
        // Null when no row has the id, which includes any call before createItems.
        return null;
    }
}
