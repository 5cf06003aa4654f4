/*
 * Builds the seven rows of the YouTube live settings screen in a fixed order, gives each a title
 * string and, for the first three, a current value, and keeps every row it builds in an id-keyed
 * SparseArray so later code can find and update it. The channel value comes from the account
 * manager, and the resolution and latency values come from the settings helper. Each row's click
 * goes to the listener passed to loadItems, which receives the row's id. findItem returns rows
 * only after loadItems has run or addItem has stored one.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.settings;

import android.content.Context;
import android.util.SparseArray;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSwitchItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.YoutubeSettingsHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the YouTube live settings, by id, with their current values; a click on a row goes
 * to the listener with the row's id.
 */
public class YoutubeLiveItemManager {

    /**
     * Receives the resource id of the clicked row, the same id the row is stored under.
     */
    public interface ItemClickListener {
        void onItemClick(int id);
    }

    /**
     * Source of the resolution and latency texts; it is read only while loadItems runs, so the
     * rows show the values of that moment.
     */
    private final YoutubeSettingsHelper helper;
    /**
     * Rows keyed by resource id. loadItems fills it through item(), and addItem and removeItem
     * change it without touching the list loadItems returned.
     */
    private final SparseArray<LiveSettingItem> items = new SparseArray<>();

    public YoutubeLiveItemManager(YoutubeSettingsHelper helper) {
        this.helper = helper;
    }

    /**
     * The list order is the screen order: channel, resolution, latency, cover, pause, share,
     * logout. Calling it again builds new rows and replaces the stored rows that have the same
     * ids.
     */
    public List<LiveSettingItem> loadItems(Context context, ItemClickListener listener) {
        List<LiveSettingItem> list = new ArrayList<>();
        list.add(item(new LiveSettingItem(R.id.live_setting_item_choose_channel_info), context.getString(R.string.durec_ytb_live_setting_channel),
                YoutubeAccountManager.getInstance().getAccountName(), listener));
        list.add(item(new LiveSettingItem(R.id.live_setting_item_video_resolution), context.getString(R.string.resolution),
                helper.getResolution(), listener));
        list.add(item(new LiveSettingItem(R.id.live_setting_item_delay_time), context.getString(R.string.durec_live_latency),
                helper.getLatencyText(), listener));
        // From here on the rows pass null as their value; only the three rows above carry one.
        list.add(item(new LiveSettingItem(R.id.live_setting_set_cover), context.getString(R.string.durec_ytb_live_setting_cover), null, listener));
        list.add(item(new LiveSettingItem(R.id.live_setting_set_pause), context.getString(R.string.durec_ytb_live_setting_pause), null, listener));
        // The share row is a switch item, but it is registered and wired for clicks like the
        // others.
        list.add(item(new LiveSwitchItem(R.id.live_setting_item_share_video), context.getString(R.string.durec_ytb_live_setting_share), null, listener));
        list.add(item(new LiveSettingItem(R.id.live_setting_item_logout), context.getString(R.string.durec_ytb_live_setting_logout), null, listener));
        return list;
    }

    /**
     * The lambda captures the row, so the listener gets the row's own id even if addItem later
     * stores the row under another key. The listener is called without a null check, so it must be
     * non-null by the time a row is clicked.
     */
    private LiveSettingItem item(LiveSettingItem item, String title, String value, ItemClickListener listener) {
        item.setTitle(title).setValue(value).setClickListener(v -> listener.onItemClick(item.id));
        items.put(item.id, item);
        return item;
    }

    /**
     * Returns null for an id that was never stored or has been removed.
     */
    public LiveSettingItem findItem(int id) {
        return items.get(id);
    }

    /**
     * Replaces any row already stored under this id.
     */
    public void addItem(int id, LiveSettingItem item) {
        items.put(id, item);
    }

    public void removeItem(int id) {
        items.remove(id);
    }
}
