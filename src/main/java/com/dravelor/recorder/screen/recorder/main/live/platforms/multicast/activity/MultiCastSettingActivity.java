/*
 * Settings screen for a live broadcast to several platforms at once: it changes the video
 * resolution, switches the YouTube channel, shares viewer links and logs out of accounts. The
 * caller passes a MultiCastSettings object to start, which stores it in a static field that
 * onCreate, the model and the Facebook callback all read. Clicks come from the adapter through
 * onSettingClick. Sharing works as a loop: shareLiveAddress first fetches a missing Facebook live
 * video and share URL, then a missing Twitch channel URL, and calls itself again after each
 * network success until it can build and send the text.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.module.share.callback.ShareCallback;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.account.facebook.FacebookAccountManager;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountInfo;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.main.live.common.helper.callback.LoginCallback;
import com.dravelor.recorder.screen.recorder.main.live.common.ui.picker.ResolutionPicker;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.FacebookLiveApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyCategory;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyTarget;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model.FacebookLiveInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model.FacebookLiveRequest;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookConfigStore;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookJsonUtils;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity.adapter.MultiCastSettingAdapter;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity.adapter.MultiCastSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity.adapter.MultiCastSettingModel;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.stats.MultiCastStatistics;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.data.MultiCastSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.TwitchApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.core.TwitchRequests;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.model.TwitchUserInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.report.ChannelSwitchTracker;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;

public class MultiCastSettingActivity extends BaseActivity implements MultiCastSettingModel.SettingListener {

    /**
     * The config is handed over through this static field, not the Intent. Every open instance
     * reads the same object, and the last open instance sets it back to null when it finishes.
     */
    static MultiCastSettings config;
    /**
     * Counts instances that have passed onCreate and not yet onDestroy, so onDestroy can tell when
     * the last one goes away before it drops the shared config.
     */
    private static int openScreens;

    /**
     * Package-private so that the static nested FacebookLiveCallback can clear the share row's
     * loading state through its activity reference.
     */
    MultiCastSettingAdapter adapter;
    private MultiCastSettingModel model;
    /**
     * Kept so that onDestroy can cancel a pending live-creation request.
     */
    private FacebookLiveRequest facebookLoginRequest;
    /**
     * Kept so that a new share-URL request, or onDestroy, can cancel the one still in flight.
     */
    private FacebookLiveRequest facebookShareRequest;

    /**
     * The config must be set before the activity is launched, because onCreate reads
     * config.facebookLiveInfo at once and would fail if start had not run first.
     */
    public static void start(Context context, MultiCastSettings multiCastConfig) {
        config = multiCastConfig;
        context.startActivity(new Intent(context, MultiCastSettingActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Incremented before any setup so that it pairs with the decrement in onDestroy.
        openScreens++;
        setContentView(R.layout.durec_multicast_setting_activity);
        initTitleBar();
        initRecyclerView();
        // Runs after the list is built, so the model and adapter get the config before its
        // Facebook fields are adjusted here.
        restoreFacebookState(config.facebookLiveInfo);
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.durec_title);
        title.setText(appstacks.message.R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
        findViewById(R.id.durec_back).setOnClickListener(v -> finish());
    }

    private void initRecyclerView() {
        // The model wraps the shared config. The adapter gets both the model and this activity,
        // which acts as the SettingListener that receives row clicks.
        model = new MultiCastSettingModel(this, config);
        adapter = new MultiCastSettingAdapter(this, model, this);
        RecyclerView listView = (RecyclerView) findViewById(R.id.multicast_setting_recycler_view);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Removes the list's view animation so rows show changes without animating.
        listView.setAnimation(null);
    }

    /**
     * Reconciles the live info with the privacy target saved in FacebookConfigStore, and does
     * nothing when Facebook is disabled. A parsed FacebookPrivacyTarget is kept and the category
     * cleared. Any other result, including a String or an unrecognised value, clears both the
     * target and the category. A FacebookPrivacyCategory result also clears the live video id, so
     * needsFacebookLogin will report true and the next share creates a fresh live video.
     */
    private void restoreFacebookState(FacebookLiveInfo info) {
        if (!info.isEnabled()) {
            return;
        }
        Object object = FacebookJsonUtils.parseTarget(FacebookConfigStore.getInstance().getTarget());
        if (object instanceof FacebookPrivacyTarget) {
            info.setPrivacyTarget((FacebookPrivacyTarget) object);
            info.setPrivacyCategory((FacebookPrivacyCategory) null);
        } else if (object instanceof FacebookPrivacyCategory) {
            info.setPrivacyTarget((FacebookPrivacyTarget) null);
            info.setPrivacyCategory((FacebookPrivacyCategory) null);
            info.setLiveVideoId(null);
        } else if (object instanceof String) {
            info.setPrivacyCategory((FacebookPrivacyCategory) null);
            info.setPrivacyTarget((FacebookPrivacyTarget) null);
        } else {
            info.setPrivacyCategory((FacebookPrivacyCategory) null);
            info.setPrivacyTarget((FacebookPrivacyTarget) null);
        }
    }


    @Override
    public void onSettingClick(int id, Object extra) {
        // Row ids come from the adapter. Only the logout row uses extra, which must be the
        // MultiCastSettingItem.Entry being logged out. Ids not listed here are ignored.
        switch (id) {
            case R.id.multicast_live_setting_item_video_resolution:
                showResolutionPicker();
                break;
            case R.id.multicast_live_setting_choose_ytb_channel:
                chooseYoutubeChannel();
                break;
            case R.id.multicast_live_setting_share_live_address:
                shareLiveAddress();
                break;
            case R.id.multicast_live_setting_logout:
                showLogoutDialog((MultiCastSettingItem.Entry) extra);
                break;
        }
    }

    private void showResolutionPicker() {
        // The picker opens at the model's current index. Picking updates the model first, then
        // sets the resolution row's shown value to the chosen item's label.
        ResolutionPicker.show(this, model.getResolutionItems(), model.getSelectedIndex(), (view, which, resItem) -> {
            model.setSelectedIndex(which);
            adapter.updateItemValue(R.id.multicast_live_setting_item_video_resolution, resItem.label);
        });
    }

    private void chooseYoutubeChannel() {
        // On success this screen is replaced by MultiCastCreateLiveActivity and finishes. On
        // failure only the error code is logged and the screen stays as it was.
        YoutubeAccountManager.getInstance(this).login(new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                Logger.log("mcsa", "choose channel success");
                ChannelSwitchTracker.trackSuccess();
                MultiCastCreateLiveActivity.start(MultiCastSettingActivity.this);
                finish();
            }

            @Override
            public void onLoginFailed(int error) {
                Logger.log("mcsa", "choose channel failed." + error);
            }
        });
    }

    /**
     * Each branch either starts a network request whose success calls this method again, or
     * finishes the share. For example, with Facebook and Twitch both selected and no URLs stored,
     * the calls go skipShare, then requestFacebookShareUrl, then here again, then
     * requestTwitchShareUrl, then here a third time, which builds the text.
     */
    private void shareLiveAddress() {
        if (needsFacebookLogin()) {
            skipShare();
        } else if (needsTwitchLogin()) {
            requestTwitchShareUrl();
        } else {
            String shareText = buildShareText();
            // Clears the spinner that skipShare or requestTwitchShareUrl turned on, whether or not
            // any text is shared.
            adapter.setItemLoading(R.id.multicast_live_setting_share_live_address, false);
            // A null value means no platform is selected in the model, so the user is told that no
            // platform is logged in.
            if (shareText == null) {
                ToastUtils.show(R.string.durec_no_login_platform);
            } else {
                MultiCastStatistics.reportShare();
                ShareUtils.shareText(this, shareText, new ShareCallback() {
                    @Override
                    public void onShare(String channel, String packageName, String activityName) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }

    }

    /**
     * Package-private and final so that FacebookLiveCallback can call it after a live video is
     * created. It does not turn the spinner on, because skipShare already has. Any earlier request
     * is cancelled first so that only one callback can write the share URL.
     */
    final void requestFacebookShareUrl() {
        FacebookLiveApi.cancel(facebookShareRequest);
        facebookShareRequest = FacebookLiveApi.requestShareUrl(config.facebookLiveInfo.getLiveVideoId(), new FacebookLiveApi.ShareUrlCallback() {
            @Override
            public void onSuccess(String sharedUrl) {
                // The URL is stored both in the live info and in FacebookConfigStore.
                // needsFacebookLogin checks the store, so storing it there is what lets the
                // repeated shareLiveAddress call move past Facebook.
                config.facebookLiveInfo.setShareUrl(sharedUrl);
                config.facebookLiveInfo.setFormattedShareUrl(FacebookLiveApi.formatShareUrl(sharedUrl));
                FacebookConfigStore.getInstance().setShareUrl(sharedUrl);
                Logger.log("mcsa", "multi setting share url = " + sharedUrl);
                shareLiveAddress();
            }

            @Override
            public void onFailure() {
                // Both the failure and cancel paths clear the spinner, since no further call to
                // shareLiveAddress follows. They differ only in the message shown.
                adapter.setItemLoading(R.id.multicast_live_setting_share_live_address, false);
                ToastUtils.showMessage(getString(appstacks.message.R.style.Widget_AppCompat_SearchView_ActionBar));
            }

            @Override
            public void onCancel() {
                adapter.setItemLoading(R.id.multicast_live_setting_share_live_address, false);
                ToastUtils.showMessage(getString(R.string.durec_failed_to_connect_facebook));
            }
        });
    }

    private void requestTwitchShareUrl() {
        adapter.setItemLoading(R.id.multicast_live_setting_share_live_address, true);
        // The "mcsa" tag is the one onDestroy passes to TwitchRequests.cancelAll.
        TwitchApi.fetchUserInfo(TwitchAccountInfo.getToken(), "mcsa", new TwitchApi.UserInfoCallback() {
            @Override
            public void onSuccess(TwitchUserInfo userInfo) {
                // Saving the channel URL in TwitchAccountManager makes needsTwitchLogin false on
                // the repeated shareLiveAddress call. The config copy keeps the live info in step.
                config.twitchLiveInfo.setShareUrl(userInfo.channelUrl);
                TwitchAccountManager.getInstance().setShareUrl(userInfo.channelUrl);
                shareLiveAddress();
            }

            @Override
            public void onError(int requestCode, VolleyError error) {
                adapter.setItemLoading(R.id.multicast_live_setting_share_live_address, false);
                ToastUtils.showMessage(R.string.durec_fail_to_connect_twitch);
            }
        });
    }

    /**
     * True only when Facebook is enabled and selected, and either the live video id or the stored
     * share URL is still empty. Both are needed to build the Facebook line of the share text.
     */
    private boolean needsFacebookLogin() {
        return config.facebookLiveInfo.isEnabled()
                && model.isFacebookSelected()
                && (TextUtils.isEmpty(config.facebookLiveInfo.getLiveVideoId()) || TextUtils.isEmpty(FacebookConfigStore.getInstance().getShareUrl()));
    }

    /**
     * Unlike the Facebook check, this one has no enabled flag: being selected with no stored
     * channel URL is enough.
     */
    private boolean needsTwitchLogin() {
        return model.isTwitchSelected() && TextUtils.isEmpty(TwitchAccountManager.getInstance().getShareUrl());
    }

    /**
     * Starts from a header string and appends a line of the form newline, label, ": ", URL for
     * each selected platform, in YouTube, Facebook, Twitch order. For example, with YouTube and
     * Twitch selected the result is the header followed by two lines. Returns null when no
     * platform line was added.
     */
    private String buildShareText() {
        StringBuilder shareText = new StringBuilder(getString(R.string.durec_multiple_platform_share));
        boolean nullPlatforms = true;

        // Y2B
        if (model.isYoutubeSelected()) {
            shareText.append("\n");
            shareText.append(getString(appstacks.message.R.style.Theme_AppCompat_Light_NoActionBar));
            shareText.append(": ");
            shareText.append(LiveConfig.getShareLink());
            nullPlatforms = false;
        }

        // Facebook
        if (config.facebookLiveInfo.isEnabled() && model.isFacebookSelected()) {
            shareText.append("\n");
            shareText.append(getString(appstacks.message.R.style.TextAppearance_AppCompat_Medium));
            shareText.append(": ");
            // Reads the URL from FacebookConfigStore rather than from the live info, matching the
            // check in needsFacebookLogin.
            shareText.append(FacebookConfigStore.getInstance().getShareUrl());
            nullPlatforms = false;
        }

        // Twitch
        if (model.isTwitchSelected()) {
            shareText.append("\n");
            shareText.append(getString(appstacks.message.R.style.Theme_AppCompat_Dialog_MinWidth));
            shareText.append(": ");
            shareText.append(TwitchAccountManager.getInstance().getShareUrl());
            nullPlatforms = false;
        }

        if (nullPlatforms) {
            return null;
        }
        return shareText.toString();
    }

    /**
     * Turns on the share row's spinner, then asks Facebook to create a live video for the
     * configured target, Facebook title and stored privacy. FacebookLiveCallback carries on from
     * there.
     */
    private void skipShare() {
        adapter.setItemLoading(R.id.multicast_live_setting_share_live_address, true);
        facebookLoginRequest = FacebookLiveApi.create(config.facebookLiveInfo.getTargetId(), config.liveInfo.getFacebookTitle(),
                FacebookConfigStore.getInstance().getPrivacy(), new FacebookLiveCallback(this));
    }

    private void showLogoutDialog(final MultiCastSettingItem.Entry entry) {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitleText((String) null);
        customDialog.setCanceledOnTouchOutside(true);

        View customView = LayoutInflater.from(this).inflate(R.layout.durec_multicast_logout_dialog_layout, null);
        ImageView logoutIcon = (ImageView) customView.findViewById(R.id.logout_icon);
        // A platform other than these three leaves the icon the layout already has.
        if (entry.platform == MultiCastSettingItem.Entry.Platform.YOUTUBE) {
            logoutIcon.setImageResource(R.drawable.durec_icon_youtube_normal);
        } else if (entry.platform == MultiCastSettingItem.Entry.Platform.FACEBOOK) {
            logoutIcon.setImageResource(R.drawable.durec_icon_facebook_normal);
        } else if (entry.platform == MultiCastSettingItem.Entry.Platform.TWITCH) {
            logoutIcon.setImageResource(R.drawable.durec_icon_twitch_normal);
        }
        ((TextView) customView.findViewById(R.id.logout_message)).setText(entry.message);
        customDialog.setCustomView(customView);
        // Confirming logs out first and then dismisses. The negative button has a null listener,
        // so it only closes the dialog.
        customDialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, (dialog1, which) -> {
            logout(entry);
            dialog1.dismiss();
        });
        customDialog.setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, null);
        customDialog.show();
    }

    /**
     * Each branch logs out of the account, removes its entry row and reports the platform name.
     * YouTube also removes the choose-channel row, since choosing a channel requires a YouTube
     * login. Any other platform value does nothing.
     */
    private void logout(MultiCastSettingItem.Entry entry) {
        if (entry.platform == MultiCastSettingItem.Entry.Platform.YOUTUBE) {
            YoutubeAccountManager.getInstance(this).logout();
            adapter.removeEntry(entry);
            adapter.removeItem(R.id.multicast_live_setting_choose_ytb_channel);
            MultiCastStatistics.reportLogout("youtube");
        } else if (entry.platform == MultiCastSettingItem.Entry.Platform.FACEBOOK) {
            FacebookAccountManager.getInstance().logout(false);
            adapter.removeEntry(entry);
            MultiCastStatistics.reportLogout("facebook");
        } else if (entry.platform == MultiCastSettingItem.Entry.Platform.TWITCH) {
            TwitchAccountManager.getInstance().logout(false);
            adapter.removeEntry(entry);
            MultiCastStatistics.reportLogout("twitch");
        }
    }

    @Override
    public String getPageTag() {
        return "multicast_setting";
    }

    @Override
    protected String getPlatformName() {
        return "multicast";
    }

    /**
     * Both Facebook requests are cancelled. Config is cleared only when the last open screen
     * finishes, so a screen rebuilt after rotation still reads it. The Twitch request is not
     * cancelled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FacebookLiveApi.cancel(facebookLoginRequest);
        FacebookLiveApi.cancel(facebookShareRequest);
        TwitchRequests.cancelAll("mcsa");
        // Clearing only when the count reaches zero and the activity is finishing means a destroy
        // with another instance still open, or one the system will rebuild, keeps the config.
        if (--openScreens == 0 && isFinishing()) {
            config = null;
        }
    }

    static class ScreenReference {

        final MultiCastSettingActivity activity;

        ScreenReference(MultiCastSettingActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Static, with an explicit activity field, and it writes the created live video's id, host URL
     * and secret key straight into the shared static config.
     */
    static class FacebookLiveCallback
        implements FacebookLiveApi.LoginCallback
    {

        final MultiCastSettingActivity activity;

        FacebookLiveCallback(MultiCastSettingActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String liveVideoId, String hostUrl, String secretKey)
        {
            Logger.log("mcsa", "liveVideoId: " + liveVideoId + "  sLiveHostUrl = " + hostUrl);
            // These writes assume config is still set, which holds while this screen's instance is
            // open.
            MultiCastSettingActivity.config.facebookLiveInfo.setLiveVideoId(liveVideoId);
            MultiCastSettingActivity.config.facebookLiveInfo.setLiveHostUrl(hostUrl);
            MultiCastSettingActivity.config.facebookLiveInfo.setLiveSecretKey(secretKey);
            // Chains into the share-URL request, whose success calls shareLiveAddress again.
            activity.requestFacebookShareUrl();
        }

        @Override
        public void onFailure()
        {
            // Clears the spinner turned on by skipShare, since the share flow stops here.
            activity.adapter.setItemLoading(R.id.multicast_live_setting_share_live_address, false);
            ToastUtils.showMessage(activity.getString(appstacks.message.R.style.Widget_AppCompat_SearchView_ActionBar));
        }
    }

    /**
     * Turns Facebook service errors into toasts through the parent callback's activity. onError
     * and onErrorCode show one message, while onFailure and onTimeout show the Facebook
     * connection-failure string. None of these clears the share row's spinner.
     */
    static class FacebookToastListener extends com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.service.FacebookCallback.Listener
    {

        final FacebookLiveCallback parent;

        FacebookToastListener(FacebookLiveCallback parent)
        {
            super();
            this.parent = parent;
        }

        @Override
        public void onError()
        {
            ToastUtils.showMessage(parent.activity.getString(appstacks.message.R.style.Widget_AppCompat_SearchView_ActionBar));
        }

        @Override
        public void onFailure(Exception exception)
        {
            ToastUtils.showMessage(parent.activity.getString(R.string.durec_failed_to_connect_facebook));
        }

        @Override
        public void onErrorCode(int i)
        {
            ToastUtils.showMessage(parent.activity.getString(appstacks.message.R.style.Widget_AppCompat_SearchView_ActionBar));
        }

        @Override
        public void onTimeout()
        {
            ToastUtils.showMessage(parent.activity.getString(R.string.durec_failed_to_connect_facebook));
        }
    }
}
