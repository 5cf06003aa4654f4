/*
 * Shows the Twitch live settings screen as a RecyclerView of rows built by TwitchSettingItems over
 * a TwitchLiveConfig, and handles row clicks in onItemClick. Callers must launch it through start,
 * which puts the show context in a static field; initData and requestUserInfo read the user name
 * and access token from that field. A user-info fetch runs when neither the config nor the context
 * has a user name, or when share is clicked with no share text and no share URL. Its callback
 * fills the user row and, if a share is pending, builds the text and shares it. Requests are
 * tagged "twilsa" so that logout and onDestroy can cancel them.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.base.item.LoadingSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSettingItem;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.config.TwitchLiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.setting.TwitchSettingAdapter;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.settings.option.OptionItems;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for its own setting rows, so each row id from
 * TwitchSettingItems picks a branch in onItemClick.
 */
public class TwitchLiveSettingActivity extends BaseActivity implements com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.setting.TwitchSettingItems.OnItemClickListener {
    /**
     * Static so that start can hand the context over before the activity exists. It keeps its
     * value until the next start call, and it is null if nothing has set it; initData and
     * requestUserInfo both check for that.
     */
    private static com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.core.TwitchLiveShowContext liveShowContext;
    /**
     * Formatted share text, built once from the config's share URL. Empty means it has not been
     * built yet.
     */
    private String shareContent;
    private TwitchLiveConfig config;
    /**
     * Stops a second fetchUserInfo from starting while one is in flight. Both callback branches
     * clear it.
     */
    private boolean isRequestingUserInfo;
    /**
     * Set when share is clicked before any share text or URL exists, so that onSuccess shares once
     * the fetch ends. onError drops it without sharing.
     */
    private boolean pendingShare;
    private com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.setting.TwitchSettingItems settingItems;
    private List<LiveSettingItem> items;
    private TwitchSettingAdapter adapter;
    /**
     * The position is an index into config.getResolutions(), the list given to ResolutionDialog.
     * It is stored in the config, and the chosen option's text is shown on the resolution row.
     */
    private com.dravelor.recorder.screen.recorder.main.settings.option.OptionAdapter.OnOptionClickListener<OptionItems.Option> resolutionListener = (v, position, item) -> {
        setItemText(item.text, R.id.live_setting_item_video_resolution);
        config.setResolutionIndex(position);
    };
    private com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.TwitchApi.UserInfoCallback userInfoCallback = new com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.TwitchApi.UserInfoCallback() {
        @Override
        public void onSuccess(com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.model.TwitchUserInfo info) {
            isRequestingUserInfo = false;
            // An empty name leaves the saved name and the row unchanged, but the user id below is
            // still stored.
            if (!TextUtils.isEmpty(info.name)) {
                com.dravelor.recorder.screen.recorder.prefs.AppPrefs.setTwitchUserName(info.name);
                setItemText(info.name, R.id.live_setting_item_user_info);
            }
            TwitchAccountManager.getInstance().setUserId(info.userId);
            // The share text is built only here, after the user id has been stored, and is then
            // shared at once.
            if (pendingShare) {
                pendingShare = false;
                buildShareContent();
                shareLive();
            }
            // This runs on every success, so the share row's spinner is cleared whether or not a
            // share was pending.
            hideShareLoading();
        }

        @Override
        public void onError(int type, VolleyError error) {
            LogUtil.d("twilsa", "obtain user name error code, " + type);
            isRequestingUserInfo = false;
            // A failed fetch cancels the pending share instead of retrying it, so the user has to
            // click share again.
            if (pendingShare) {
                pendingShare = false;
            }
            // 1: timeout, 2: no network, 4: server error, 3: other error, 5: api limit
            if (type == 1) {
                LogUtil.d("twilsa", "twitch setting timeout");
            } else if (type == 2) {
                LogUtil.d("twilsa", "twitch setting non network");
            } else if (type == 4) {
                LogUtil.d("twilsa", "twitch setting server error = " + error);
            } else  if (type == 3) {
                LogUtil.d("twilsa", "twitch setting error normal");
            } else if (type == 5) {
                LogUtil.d("twilsa", "twitch setting error api limit");
            }

            // Clears the spinner that onItemClick may have shown for a pending share.
            hideShareLoading();
        }
    };

    /**
     * This is the only code that sets liveShowContext. Launching the activity with a plain intent
     * leaves whatever context an earlier call stored, or null.
     */
    public static void start(Context context, com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.core.TwitchLiveShowContext liveShowContext) {
        TwitchLiveSettingActivity.liveShowContext = liveShowContext;
        context.startActivity(new Intent(context, TwitchLiveSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = new TwitchLiveConfig();
        setContentView(R.layout.durec_live_settings_activity_layout);
        initTitleBar();
        initData();
    }

    private void initData() {
        settingItems = new com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.setting.TwitchSettingItems(config);
        items = settingItems.createItems(this, this);
        LogUtil.d("twilsa", "data size:" + items.size());
        adapter = new TwitchSettingAdapter(this, items);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The user row is filled in this order: the name saved in the config, then the context's
        // name, which is also saved through AppPrefs. A network fetch runs only when both are
        // empty.
        String userName = liveShowContext != null ? liveShowContext.getUserName() : null;
        if (!TextUtils.isEmpty(config.getUserName())) {
            setItemText(config.getUserName(), R.id.live_setting_item_user_info);
        } else if (!TextUtils.isEmpty(userName)) {
            setItemText(userName, R.id.live_setting_item_user_info);
            com.dravelor.recorder.screen.recorder.prefs.AppPrefs.setTwitchUserName(userName);
        } else {
            if (!isRequestingUserInfo) {
                isRequestingUserInfo = true;
                requestUserInfo();
            }
        }
    }

    private void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.durec_title);
        titleView.setText(appstacks.message.R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
        findViewById(R.id.durec_back).setOnClickListener(v->finish());
    }

    @Override
    public void onItemClick(int id) {
        switch(id) {
            case R.id.live_setting_item_logout:
                showLogoutDialog();
                break;
            case R.id.live_setting_item_share_video:
                com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveReporter.reportShareClick("Twitch", "settings");
                // Sharing needs either built text or a stored URL. With neither, the click only
                // marks the share as pending and shows a spinner on the row; the share itself
                // happens in userInfoCallback.onSuccess.
                if (TextUtils.isEmpty(shareContent) && TextUtils.isEmpty(config.getShareUrl())) {
                    LogUtil.d("Share Live", "Share Live Link is null.");
                    // share once the user info has been fetched
                    pendingShare = true;
                    setItemLoading(true, R.id.live_setting_item_share_video);
                    // If a fetch is already running, for example the one started by initData, its
                    // result serves this click as well.
                    if (!isRequestingUserInfo) {
                        isRequestingUserInfo = true;
                        requestUserInfo();
                    }
                } else {
                    LogUtil.d("Share Live", "Get Share Link from Memory or SP.");
                    // With a URL but no text yet, the text is built from the URL first.
                    // hideShareLoading clears a spinner left over from an earlier pending click.
                    if (TextUtils.isEmpty(shareContent)) {
                        buildShareContent();
                        hideShareLoading();
                    }
                    shareLive();
                }
                break;
            case R.id.live_setting_item_video_resolution:
                com.dravelor.recorder.screen.recorder.main.live.common.ui.dialog.ResolutionDialog.show(this, config.getResolutions(), config.getResolutionIndex(), resolutionListener);
                break;
            case R.id.live_setting_set_pause:
                com.dravelor.recorder.screen.recorder.main.live.platforms.PauseImageHelper.pickImage("Twitch", this);
                break;
            default:break;
        }
    }

    /**
     * Logs the account out and cancels outstanding "twilsa" requests so that no callback reaches
     * this screen after it closes. It then sends the local LIVE_LOGOUT broadcast to any receivers
     * in the app and finishes.
     */
    private void logout() {
        com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager.getInstance().logout(true);
        com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.core.TwitchRequests.cancelAll("twilsa");
        com.dravelor.recorder.screen.recorder.main.live.common.LiveLogoutHelper.onLogout(this);
        Intent finishIntent = new Intent("LIVE_LOGOUT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(finishIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("twilsa", "onDestroy");
        // Cancelling here keeps userInfoCallback from running against a destroyed activity.
        com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.core.TwitchRequests.cancelAll("twilsa");
    }

    /**
     * Does nothing once shareContent is set, and leaves it empty while the config has no share
     * URL. Otherwise it fills durec_share_live_stream_detail with the platform label and the URL.
     */
    private void buildShareContent() {
        if (TextUtils.isEmpty(shareContent)) {
            String platform = getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored);
            String url = config.getShareUrl();
            if (!TextUtils.isEmpty(url)) {
                shareContent = getString(R.string.durec_share_live_stream_detail, platform, url);
            }
        }
    }

    private void requestUserInfo() {
        // With no context, a null token is passed to fetchUserInfo.
        com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.TwitchApi.fetchUserInfo(liveShowContext != null ? liveShowContext.getAccessToken() : null, "twilsa", userInfoCallback);
    }

    private void shareLive() {
        LogUtil.d("twilsa", "share content = " + shareContent);
        ShareUtils.shareText(this, shareContent, null);
    }

    /**
     * Only the positive button leads to logout; the negative button has no listener.
     */
    private void showLogoutDialog() {
        com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveReporter.reportLogoutClick("Twitch");
        CustomDialog logoutDialog = new CustomDialog(this);
        logoutDialog.setTitle((String) null);
        logoutDialog.setCanceledOnTouchOutside(true);
        View customView = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        ImageView emojiIcon = (ImageView) customView.findViewById(R.id.emoji_icon);
        emojiIcon.setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        customView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        TextView emojiMessage = (TextView) customView.findViewById(R.id.emoji_message);
        emojiMessage.setText(R.string.durec_log_out_prompt);
        logoutDialog.setView(customView);
        logoutDialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveReporter.reportLogoutConfirm("Twitch");
                logout();
            }
        });
        logoutDialog.setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, null);
        logoutDialog.show();
    }

    private void hideShareLoading() {
        setItemLoading(false, R.id.live_setting_item_share_video);
    }

    /**
     * Disables the row while it is loading so it cannot be clicked again. The item with this id
     * must be a LoadingSettingItem, or the cast fails. The row is redrawn at its index in items,
     * the same list the adapter was built with.
     */
    private void setItemLoading(boolean isLoading, int itemId) {
        LoadingSettingItem twitchShareLink = (LoadingSettingItem) settingItems.findItem(itemId);
        twitchShareLink.setLoading(isLoading);
        twitchShareLink.setEnabled(!isLoading);
        int position = items.indexOf(twitchShareLink);
        adapter.notifyItemChanged(position);
    }

    /**
     * Finds the row by its view id, sets its value and redraws only that position in the adapter.
     */
    private void setItemText(String userName, int itemId) {
        LiveSettingItem settingItem = settingItems.findItem(itemId);
        settingItem.setValue(userName);
        int position = items.indexOf(settingItem);
        adapter.notifyItemChanged(position);
    }

    /**
     * Only a successful result with data is handled. A missing or empty selection list changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 254: result of the pause image picker
        if (requestCode == 254) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<MediaItem> picturePickerList = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (picturePickerList != null && picturePickerList.size() > 0) {
                    // Only the first selected media becomes the pause image.
                    MediaItem media = picturePickerList.get(0);
                    String path = media.getPath();
                    LogUtil.d("twilsa", "selected pause path:" + path);
                    com.dravelor.recorder.screen.recorder.main.live.platforms.PauseImageHelper.setPauseImage(this, path);
                }
            }
        }
    }

    /**
     * Fixed labels returned for the BaseActivity hooks.
     */
    @Override
    public String getPageName() {
        return "TwitchLiveSettingActivity";
    }

    @Override
    protected String getPlatformName() {
        return "twitch";
    }
}
