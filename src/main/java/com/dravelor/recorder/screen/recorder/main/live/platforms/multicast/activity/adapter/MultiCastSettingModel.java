/*
 * Builds, once at construction, the ordered rows of the multicast settings screen from the account
 * managers' signed-in state and the live's settings. It also exposes the resolution choice, stored
 * in MultiCastConfig, and which platforms the live includes. The rows are not rebuilt when sign-in
 * changes later; the adapter edits this same list in place.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity.adapter;

import android.content.Context;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.account.facebook.FacebookAccountManager;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.MultiCastConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.data.MultiCastSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.settings.picker.OptionPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The multicast settings' rows: resolution, YouTube channel (while signed in), sharing the live's
 * addresses and a sign-out row for each signed-in platform; and which platforms the live goes to.
 */
public class MultiCastSettingModel {

    public interface SettingListener {
        void onSettingClick(int id, Object extra);
    }

    /**
     * The index order must match the resolution index kept in MultiCastConfig and the list in
     * MulticastConfig: 0 is 480p, 1 is 720p and 2 is 1080p.
     */
    private static final List<OptionPicker.SettingsItemData> RESOLUTIONS = Arrays.asList(
            new OptionPicker.SettingsItemData("480p"), new OptionPicker.SettingsItemData("720p"),
            new OptionPicker.SettingsItemData("1080p"));

    private final MultiCastSettings settings;
    final List<MultiCastSettingItem> items = new ArrayList<>();

    public MultiCastSettingModel(Context context, MultiCastSettings settings) {
        this.settings = settings;
        MultiCastSettingItem resolution = new MultiCastSettingItem(
                R.id.multicast_live_setting_item_video_resolution, context.getString(R.string.resolution));
        // A stored index outside 0–2 would make this get throw.
        resolution.value = RESOLUTIONS.get(getSelectedIndex()).label;
        items.add(resolution);
        // Read once, so the channel row and the YouTube sign-out row always agree.
        boolean youtube = YoutubeAccountManager.getInstance().isLoggedIn();
        if (youtube) {
            items.add(new MultiCastSettingItem(R.id.multicast_live_setting_choose_ytb_channel,
                    context.getString(R.string.durec_ytb_live_setting_channel)));
        }
        items.add(new MultiCastSettingItem(R.id.multicast_live_setting_share_live_address,
                context.getString(R.string.durec_ytb_live_setting_share)));
        // All sign-out rows share one id and one title, and only the Entry's platform and account
        // name tell them apart. For example, being signed into YouTube and Twitch gives two rows
        // with the same id.
        String logout = context.getString(R.string.durec_ytb_live_setting_logout);
        if (youtube) {
            items.add(new MultiCastSettingItem.Entry(R.id.multicast_live_setting_logout, logout,
                    MultiCastSettingItem.Entry.Platform.YOUTUBE, YoutubeAccountManager.getInstance().getAccountName()));
        }
        // Facebook must also be offered for this live: with its live info disabled, no Facebook
        // row appears even when the user is signed in.
        if (settings.facebookLiveInfo.isEnabled() && FacebookAccountManager.getInstance().isLoggedIn()) {
            items.add(new MultiCastSettingItem.Entry(R.id.multicast_live_setting_logout, logout,
                    MultiCastSettingItem.Entry.Platform.FACEBOOK, FacebookAccountManager.getInstance().getUserName()));
        }
        if (TwitchAccountManager.getInstance().isLoggedIn()) {
            items.add(new MultiCastSettingItem.Entry(R.id.multicast_live_setting_logout, logout,
                    MultiCastSettingItem.Entry.Platform.TWITCH, TwitchAccountManager.getInstance().getUserName()));
        }
    }

    public List<OptionPicker.SettingsItemData> getResolutionItems() {
        return RESOLUTIONS;
    }

    public int getSelectedIndex() {
        return MultiCastConfig.getInstance().getResolutionIndex();
    }

    public void setSelectedIndex(int index) {
        MultiCastConfig.getInstance().setResolutionIndex(index);
    }

    public boolean isYoutubeSelected() {
        // Reads this live's platform mask, not the ticks saved in MultiCastConfig.
        return settings.isPlatformEnabled(1);
    }

    public boolean isFacebookSelected() {
        return settings.isPlatformEnabled(2);
    }

    public boolean isTwitchSelected() {
        return settings.isPlatformEnabled(4);
    }
}
