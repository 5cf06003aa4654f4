/*
 * Runs the screen where the user links YouTube, Facebook and Twitch accounts, picks at least two
 * of them and starts one shared live session. Each checkbox writes its choice to MultiCastConfig
 * and to the view model. View-model observers then add or remove that platform's bit (1, 2 or 4)
 * in the shared MultiCastSettings and work out again whether the start button may be enabled.
 * Login-info observers set up each row as linked or unlinked. Pressing start goes through a
 * network check to the live controller, whose callbacks, registered in onCreate and removed in
 * onDestroy, feed per-platform statuses back through the view model into each row's status area. A
 * small queue shows floating hint bubbles one at a time.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ImageLoader;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.live.api.core.model.category.ChannelResult.ChannelInfo;
import com.dravelor.recorder.screen.recorder.AppConfig;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.account.AccountHelper;
import com.dravelor.recorder.screen.recorder.main.account.facebook.FacebookAccountManager;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountInfo;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.account.viewmodel.LoginInfoViewModel;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.guide.FloatingGuide;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks;
import com.dravelor.recorder.screen.recorder.main.live.common.core.error.LiveErrorInfo;
import com.dravelor.recorder.screen.recorder.main.live.common.ui.dialog.WithdrawDialog;
import com.dravelor.recorder.screen.recorder.main.live.common.sync.SyncHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookConfigStore;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookJsonUtils;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.live.FacebookLiveManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyCategory;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.data.FacebookPrivacyTarget;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.MultiCastConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.data.MultiCastSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.live.MulticastConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.stats.MultiCastStatistics;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.ui.InterceptClickEventLinearLayout;
import com.dravelor.recorder.screen.recorder.main.live.platforms.multicast.viewmodel.MultiCastViewModel;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.manager.TwitchLiveManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.YoutubeAuthorizationActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.report.YoutubeAnalytics;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.category.YoutubeCategoryUtils;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.helper.YoutubeAccountHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.donation.config.YoutubeLiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.live.YoutubeLiveManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveGoalTracker;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.DimensionUtils;
import com.dravelor.recorder.screen.recorder.main.analytics.AnalyticsTracker;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.AvatarTransform;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself handles clicks only for the close, settings and start buttons; each platform
 * row has its own listener field further down.
 */
public class MultiCastCreateLiveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Live controller taken from LiveManager in onCreate. The cast there requires the current
     * controller to be a MulticastConfig; any other type throws ClassCastException before the
     * screen is built.
     */
    private MulticastConfig liveManager;
    /**
     * Shared settings object for the multicast platform. It holds the enabled-platform bits (1
     * YouTube, 2 Facebook, 4 Twitch) and per-platform live info, and it is passed by reference to
     * the editor and settings activities.
     */
    private MultiCastSettings multicastSettings;
    /**
     * Wall-clock millis stamped in beginLive and read in onLiveCreated to report how many seconds
     * passed before the live was created.
     */
    private long startTime;
    private LoginInfoViewModel loginInfoViewModel;

    private TextView startButton;
    private ImageView settingsButton, closeButton;
    private InterceptClickEventLinearLayout multiPlatformContainer;
    private TextView streamStatusView;
    private TextView syncTipView;
    /**
     * Created first in onCreate, because initViews enqueues tips into it.
     */
    private TipQueue tipQueue;

    /**
     * Holds enabled flags, title labels and status codes for the three platforms; the "fourth
     * platform enabled" flag is used here as the session-running flag that locks the UI.
     */
    private MultiCastViewModel viewModel;
    /**
     * Set when the user taps YouTube's link button; the next login-info callback consumes it in
     * updateYoutubeState so that a freshly linked account starts out checked.
     */
    private boolean youtubeAuthPending;
    /**
     * Same role as youtubeAuthPending, consumed in updateTwitchState.
     */
    private boolean twitchAuthPending;
    /**
     * Same role as youtubeAuthPending, consumed in updateFacebookState.
     */
    private boolean facebookAuthPending;

    private CheckBox youtubeCheckBox;
    private ImageView youtubePlatformIcon;
    private ViewGroup youtubeAvatarContainer;
    private ImageView youtubeAvatar;
    private TextView youtubeNickName;
    private TextView youtubeAddChannelButton;
    private ViewGroup youtubeTitleContainer;
    private TextView youtubeLiveTitle;
    private ViewGroup youtubeLoadingContainer;
    private ImageView youtubeLoadingIcon;
    private TextView youtubeStateText;
    private View youtubeTitleRow;

    private CheckBox facebookCheckBox;
    private ImageView facebookPlatformIcon;
    private ViewGroup facebookAvatarContainer;
    private ImageView facebookAvatar;
    private TextView facebookNickName;
    private TextView facebookAddChannelButton;
    private ViewGroup facebookTitleContainer;
    private TextView facebookLiveTitle;
    private ViewGroup facebookLoadingContainer;
    private ImageView facebookLoadingIcon;
    private TextView facebookStateText;
    private View facebookTitleRow;

    private CheckBox twitchCheckBox;
    private ImageView twitchPlatformIcon;
    private ViewGroup twitchAvatarContainer;
    private ImageView twitchAvatar;
    private TextView twitchNickName;
    private TextView twitchAddChannelButton;
    private ViewGroup twitchTitleContainer;
    private TextView twitchLiveTitle;
    private ViewGroup twitchLoadingContainer;
    private TextView twitchStateText;
    private ImageView twitchLoadingIcon;
    private View twitchTitleRow;

    /**
     * Read from MultiCastConfig in initFacebook. When false, every facebook view field stays null,
     * so helpers that may touch them check for null first and the second login observer is never
     * registered.
     */
    private boolean facebookEnabled = true;
    
    /**
     * Created lazily by getLoadingAnimation, and the same instance is shared by all three rows'
     * loading icons.
     */
    private RotateAnimation loadingAnimation;
    /**
     * Status codes stored in the view model and switched on by updateStatusView; any other value
     * leaves the row unchanged.
     */
    private static final int STATUS_PENDING = 0;
    private static final int STATUS_RUNNING = 1;
    private static final int STATUS_SUCCESS = 2;
    private static final int STATUS_FAILED = 3;
    private static final int STATUS_CANCELLED = 4;

    /**
     * Makes sure the sync-tip analytics event is sent at most once per activity instance; both
     * updateSyncTip and the YouTube enabled observer check and set it.
     */
    private boolean syncTipShown = false;

    /**
     * Order matters here. The settings and controller are fetched before initViews because
     * initFacebook and the observers use multicastSettings, and the view model is created before
     * initViews because each init method registers observers on it. Controller listeners are
     * registered last, once every view they write to exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_multicast_create_layout);

        tipQueue = new TipQueue(this);

        multicastSettings = (MultiCastSettings) LiveManager.getSettings(LiveManager.LivePlatform.MULTICAST);
        liveManager = (MulticastConfig) LiveManager.getLiveController();

        viewModel = ViewModelProviders.of(this).get(MultiCastViewModel.class);

        initViews();

        // The start button begins disabled; later changes come only from updateStartButtonState,
        // which enables it once two or more platforms are checked.
        viewModel.setAllPlatformsEnabled(false);

        // A null value from the view model is ignored, so the button keeps its previous state.
        viewModel.observeAllPlatformsEnabled(this, enabled -> {
            if (enabled == null) {
                return;
            }
            startButton.setEnabled(enabled);
        });

        // The fourth-platform flag is turned on by onSessionStart and off by onSessionEnd, and
        // setLiveStarting locks or unlocks the controls to match.
        viewModel.observeFourthPlatformEnabled(this, starting -> {
            if (starting == null) {
                return;
            }
            setLiveStarting(starting);
        });

        registerListeners();
    }

    /**
     * The platform rows are built first because updateSyncTip reads youtubeCheckBox, and the login
     * view model is hooked up after the row views exist because its callbacks write into them.
     */
    private void initViews() {

        initYoutube();
        initFacebook();
        initTwitch();

        startButton = (TextView) findViewById(R.id.live_start_button);
        settingsButton = (ImageView) findViewById(R.id.live_settings);
        closeButton = (ImageView) findViewById(R.id.live_close);
        multiPlatformContainer = (InterceptClickEventLinearLayout) findViewById(R.id.multi_platform_container);
        streamStatusView = (TextView) findViewById(R.id.live_stream_status);
        syncTipView = (TextView) findViewById(R.id.live_stream_sync_tip);

        startButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        // Needs syncTipView and youtubeCheckBox, so it must run after both have been looked up.
        updateSyncTip();

        initLoginViewModel();

        // Queues the one-time multiple-platform note; updateTips then queues the one-more-channel
        // indicator, and TipQueue shows them one at a time.
        setupTipNotice();
        updateTips();
    }

    /**
     * All three rows use the same child ids, so each lookup is scoped to the row's root view to
     * get that platform's widgets.
     */
    private void initYoutube() {
        View youtube = findViewById(R.id.platform_youtube);
        youtubeCheckBox = youtube.findViewById(R.id.platform_live_check_box);
        youtubePlatformIcon = youtube.findViewById(R.id.platform_platform_icon);
        youtubeAvatarContainer = youtube.findViewById(R.id.platform_avatar_name_container);
        youtubeAvatar = youtube.findViewById(R.id.platform_avatar_iv);
        youtubeNickName = youtube.findViewById(R.id.platform_nick_name);
        youtubeAddChannelButton = youtube.findViewById(R.id.platform_add_channel_btn);
        youtubeTitleContainer = youtube.findViewById(R.id.platform_title_and_loading_container);
        youtubeLiveTitle = youtube.findViewById(R.id.platform_live_title_tv);
        youtubeLoadingContainer = youtube.findViewById(R.id.platform_loading_container);
        youtubeStateText = youtube.findViewById(R.id.platform_start_live_state_tv);
        youtubeLoadingIcon = youtube.findViewById(R.id.platform_start_live_loading);
        youtubeTitleRow = youtube.findViewById(R.id.platform_live_title_container);

        youtubePlatformIcon.setImageResource(R.drawable.durec_multi_platform_youtube_icon);

        // Fires for user taps and for setChecked calls made from code alike. It stores the choice
        // in MultiCastConfig, which updateYoutubeState reads back later, and passes it to the view
        // model, which drives the platform bit and the start button.
        youtubeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.log("mltcstlvnfsttngctvty", "mYtbCheckBox.isChecked() = " + isChecked);
            MultiCastConfig.getInstance().setYoutubeChecked(isChecked);
            viewModel.setFirstPlatformEnabled(isChecked);
        });

        // A click listener runs only for user taps, after the box has already toggled, so the
        // reported value is the new state; programmatic setChecked calls are not reported.
        youtubeCheckBox.setOnClickListener(v ->
                MultiCastStatistics.reportCheckBoxClick("youtube", youtubeCheckBox.isChecked()));

        youtubeAddChannelButton.setOnClickListener(youtubeClickListener);
        youtubeLiveTitle.setOnClickListener(youtubeClickListener);

        youtubeAddChannelButton.setText(linkChannelLabel());

        // On every change this recomputes the start button, updates bit 1 in the settings and
        // shows or hides the sync tip.
        viewModel.observeFirstPlatformEnabled(this, isEnabled -> {
            if (isEnabled == null) {
                return;
            }

            updateStartButtonState();

            if (isEnabled) {
                multicastSettings.addPlatform(1);
            } else {
                multicastSettings.removePlatform(1);
            }

            // The sync tip is shown only when the AppConfig flag is on, sync is enabled and
            // YouTube is checked; unchecking YouTube hides it again.
            if (AppConfig.rushEnabled && isEnabled && SyncHelper.isSyncEnabled()) {
                syncTipView.setVisibility(View.VISIBLE);

                if (!syncTipShown) {
                    YoutubeAnalytics.trackSyncTipShown();
                    syncTipShown = true;
                }
            } else {
                syncTipView.setVisibility(View.GONE);
            }
        });

        // Labels reach this view through the view model, from updateYoutubeTitle or from
        // onActivityResult after an editor returns.
        viewModel.observeFirstPlatformLabel(this, label -> {
            setTitleText(youtubeLiveTitle, label);
        });

        // Seeds the initial YouTube label; the label observer registered just above applies it to
        // the title view.
        updateYoutubeTitle();

        // Statuses come from multicastListener.dispatch and from youtubeListener failure
        // callbacks; a null status is skipped.
        viewModel.observeFirstPlatformStatus(this, status -> {
            if (status == null) {
                return;
            }

            updateStatusView(youtubeLoadingContainer,
                    youtubeLoadingIcon, youtubeStateText, status);
        });
    }

    /**
     * Picks the default "live with app" title, or a title that includes the category name when a
     * non-default category is configured. For example, a null category or a default category code
     * keeps the default title.
     */
    private void updateYoutubeTitle() {
        ChannelInfo info = YoutubeLiveConfig.getInstance().getCategory();

        String title = getString(R.string.durec_live_with_app,
                getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored));

        // Both checks are needed: info can be null when no category has been picked, and a default
        // category code gives the same result as no category.
        if (info != null && !YoutubeCategoryUtils.isDefaultCategory(info.code)) {

            title = getString(R.string.durec_youtube_live_title_with_game_category_default, info.name,
                    getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored));
        }

        // Set through the view model rather than on the view, so the label observer is the only
        // writer of the title text.
        viewModel.setFirstPlatformLabel(title);
    }

    /**
     * The row is hidden entirely when Facebook is turned off in config, and the early return
     * leaves all facebook view fields null.
     */
    private void initFacebook() {
        View facebook = findViewById(R.id.platform_facebook);
        // The flag is copied into the Facebook live info before anything else, so the settings
        // object agrees with what the screen shows.
        facebookEnabled = MultiCastConfig.getInstance().isFacebookEnabled();
        multicastSettings.facebookLiveInfo.setEnabled(facebookEnabled);

        if (!facebookEnabled) {
            // Forces the second platform off so it never counts toward the two platforms needed to
            // start.
            viewModel.setSecondPlatformEnabled(false);
            facebook.setVisibility(View.GONE);
            return;
        }

        facebookCheckBox = facebook.findViewById(R.id.platform_live_check_box);
        facebookPlatformIcon = facebook.findViewById(R.id.platform_platform_icon);
        facebookAvatarContainer = facebook.findViewById(R.id.platform_avatar_name_container);
        facebookAvatar = facebook.findViewById(R.id.platform_avatar_iv);
        facebookNickName = facebook.findViewById(R.id.platform_nick_name);
        facebookAddChannelButton = facebook.findViewById(R.id.platform_add_channel_btn);
        facebookTitleContainer = facebook.findViewById(R.id.platform_title_and_loading_container);
        facebookLiveTitle = facebook.findViewById(R.id.platform_live_title_tv);
        facebookLoadingContainer = facebook.findViewById(R.id.platform_loading_container);
        facebookStateText = facebook.findViewById(R.id.platform_start_live_state_tv);
        facebookLoadingIcon = facebook.findViewById(R.id.platform_start_live_loading);
        facebookTitleRow = facebook.findViewById(R.id.platform_live_title_container);

        facebookPlatformIcon.setImageResource(R.drawable.durec_multi_platform_facebook_icon);

        // Same pattern as YouTube: the choice is persisted in MultiCastConfig and passed to the
        // view model.
        facebookCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.log("mltcstlvnfsttngctvty", "mFbCheckBox.isChecked() = " + isChecked);
            MultiCastConfig.getInstance().setFacebookChecked(isChecked);
            viewModel.setSecondPlatformEnabled(isChecked);
        });

        facebookCheckBox.setOnClickListener(v ->
                MultiCastStatistics.reportCheckBoxClick("facebook", facebookCheckBox.isChecked()));

        facebookAddChannelButton.setOnClickListener(facebookClickListener);
        facebookLiveTitle.setOnClickListener(facebookClickListener);

        // Facebook's title starts as a hint string; onActivityResult falls back to the same hint
        // when the stored title is empty.
        facebookAddChannelButton.setText(linkChannelLabel());
        facebookLiveTitle.setText(R.string.durec_fb_live_title_hint);

        // Keeps bit 2 in the settings in step with the checkbox and recomputes the start button.
        viewModel.observeSecondPlatformEnabled(this, isEnabled -> {
            if (isEnabled == null) {
                return;
            }

            updateStartButtonState();

            if (isEnabled) {
                multicastSettings.addPlatform(2);
            } else {
                multicastSettings.removePlatform(2);
            }
        });

        viewModel.observeSecondPlatformLabel(this, label -> {
            setTitleText(facebookLiveTitle, label);
        });

        viewModel.observeSecondPlatformStatus(this, status -> {
            if (status == null) {
                return;
            }

            updateStatusView(facebookLoadingContainer,
                    facebookLoadingIcon,
                    facebookStateText,
                    status);
        });
    }

    /**
     * Built the same way as the YouTube row, with Twitch using bit 4 in the settings.
     */
    private void initTwitch() {
        View twitch = findViewById(R.id.platform_twitch);
        twitchCheckBox = twitch.findViewById(R.id.platform_live_check_box);
        twitchPlatformIcon = twitch.findViewById(R.id.platform_platform_icon);
        twitchAvatarContainer = twitch.findViewById(R.id.platform_avatar_name_container);
        twitchAvatar = twitch.findViewById(R.id.platform_avatar_iv);
        twitchNickName = twitch.findViewById(R.id.platform_nick_name);
        twitchAddChannelButton = twitch.findViewById(R.id.platform_add_channel_btn);
        twitchTitleContainer = twitch.findViewById(R.id.platform_title_and_loading_container);
        twitchLiveTitle = twitch.findViewById(R.id.platform_live_title_tv);
        twitchLoadingContainer = twitch.findViewById(R.id.platform_loading_container);
        twitchStateText = twitch.findViewById(R.id.platform_start_live_state_tv);
        twitchLoadingIcon = twitch.findViewById(R.id.platform_start_live_loading);
        twitchTitleRow = twitch.findViewById(R.id.platform_live_title_container);

        twitchPlatformIcon.setImageResource(R.drawable.durec_multi_platform_twitch_icon);

        // The choice is persisted in MultiCastConfig and passed to the view model, as for the
        // other rows.
        twitchCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.log("mltcstlvnfsttngctvty", "mTwitchCheckBox.isChecked() = " + isChecked);
            MultiCastConfig.getInstance().setTwitchChecked(isChecked);
            viewModel.setThirdPlatformEnabled(isChecked);
        });

        twitchCheckBox.setOnClickListener(v ->
                MultiCastStatistics.reportCheckBoxClick("twitch", twitchCheckBox.isChecked()));

        twitchAddChannelButton.setOnClickListener(twitchClickListener);
        twitchLiveTitle.setOnClickListener(twitchClickListener);

        twitchAddChannelButton.setText(linkChannelLabel());
        // Initial Twitch title is written straight to the view; later titles arrive through the
        // view-model label observer.
        twitchLiveTitle.setText(getString(R.string.durec_live_with_app,
                getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));


        // Keeps bit 4 in the settings in step with the checkbox and recomputes the start button.
        viewModel.observeThirdPlatformEnabled(this, isEnabled -> {
            if (isEnabled == null) {
                return;
            }

            updateStartButtonState();

            if (isEnabled) {
                multicastSettings.addPlatform(4);
            } else {
                multicastSettings.removePlatform(4);
            }
        });

        viewModel.observeThirdPlatformLabel(this, label -> {
            setTitleText(twitchLiveTitle, label);
        });

        viewModel.observeThirdPlatformStatus(this, status -> {
            if (status == null) {
                return;
            }

            updateStatusView(twitchLoadingContainer,
                    twitchLoadingIcon,
                    twitchStateText,
                    status);
        });
    }

    /**
     * A null login info means the platform is not linked. That disables and unchecks its box,
     * hides avatar and title and shows the link button. Each callback then re-queues the channel
     * hint and resets the row status to pending, which hides any old result.
     */
    private void initLoginViewModel() {
        // The view model is built through a factory that hands it the shared AccountHelper
        // instance.
        loginInfoViewModel = ViewModelProviders.of(this, new LoginInfoViewModel.LoginInfoViewModelFactory(AccountHelper.getInstance(this))).get(LoginInfoViewModel.class);

        loginInfoViewModel.observeFirst(this, firstLoginInfo -> {
            updateYoutubeState(firstLoginInfo != null);

            if (firstLoginInfo != null) {
                loadAvatar(youtubeAvatar, firstLoginInfo.getAvatarUrl());
                setViewText(youtubeNickName, firstLoginInfo.getName());
            }

            updateTips();
            updateStatusView(youtubeLoadingContainer, youtubeLoadingIcon, youtubeStateText, STATUS_PENDING);
        });

        // Registered only when Facebook is enabled, because updateFacebookState uses facebook row
        // views that are null otherwise.
        if (facebookEnabled) {
            loginInfoViewModel.observeSecond(this, secondLoginInfo -> {
                updateFacebookState(secondLoginInfo != null);

                if (secondLoginInfo != null) {
                    loadAvatar(facebookAvatar, secondLoginInfo.getAvatarUrl());
                    setViewText(facebookNickName, secondLoginInfo.getName());
                }

                updateTips();
                updateStatusView(facebookLoadingContainer, facebookLoadingIcon, facebookStateText, STATUS_PENDING);
            });
        }

        loginInfoViewModel.observeThird(this, thirdLoginInfo -> {
            updateTwitchState(thirdLoginInfo != null);

            if (thirdLoginInfo != null) {
                // Copies the Twitch user name into the settings before the avatar and name are
                // shown, so the settings hold the linked account.
                updateTwitchAccount();
                loadAvatar(twitchAvatar, thirdLoginInfo.getAvatarUrl());
                setViewText(twitchNickName, thirdLoginInfo.getName());
            }

            updateTips();
            updateStatusView(twitchLoadingContainer, twitchLoadingIcon, twitchStateText, STATUS_PENDING);
        });
    }

    /**
     * Builds the sync tip text with the companion app's name as a tappable link. A tap launches
     * that app when it is installed, or otherwise opens a download dialog, and is always logged to
     * analytics.
     */
    private void updateSyncTip() {
        if (AppConfig.rushEnabled && SyncHelper.isSyncEnabled()) {
            syncTipView.setVisibility(youtubeCheckBox.isChecked() ? View.VISIBLE : View.GONE);
            String app = getString(R.string.rush_gaming_app_name);
            String source = getString(R.string.durec_livestream_sync_tip, app);
            SpannableString sp =
                    new SpannableString(source);
            // start and end bound the app name inside the formatted tip; for example, a
            // 5-character name found at index 12 gives the span range 12 to 17.
            int start = source.indexOf(app);
            int end = start + app.length();
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (PackageUtils.isAppInstalled(MultiCastCreateLiveActivity.this, "tv.live.gaming.rush")) {
                        PackageUtils.launchApp(MultiCastCreateLiveActivity.this, "tv.live.gaming.rush");
                    } else {
                        String app = getString(R.string.rush_gaming_app_name);
                        String message = getString(R.string.durec_rush_gaming_download_dialog_msg, app, app);
                        WithdrawDialog dialog = new WithdrawDialog(MultiCastCreateLiveActivity.this);
                        dialog.setMessage(message).setDownloadInfo("tv.live.gaming.rush", "MultiCastCreateLive").show();
                    }
                    YoutubeAnalytics.trackSyncTipClicked();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws the link underlined and with no shadow.
                    ds.setUnderlineText(true);
                    ds.clearShadowLayer();
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            syncTipView.setText(sp);
            // Without LinkMovementMethod, the ClickableSpan would never receive taps on the
            // TextView.
            syncTipView.setMovementMethod(LinkMovementMethod.getInstance());
            syncTipView.setHighlightColor(getResources().getColor(com.rx2androidnetworking.R.drawable.notification_bg));

            // Logs the shown event only when the tip is actually visible, meaning YouTube is
            // checked, and only once.
            if (youtubeCheckBox.isChecked() && !syncTipShown) {
                YoutubeAnalytics.trackSyncTipShown();
                syncTipShown = true;
            }
        } else {
            syncTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the settings are null; otherwise it copies the current Twitch user name
     * into the Twitch live info.
     */
    private void updateTwitchAccount() {
        if (multicastSettings != null) {
            multicastSettings.twitchLiveInfo.setUserName(TwitchAccountInfo.getUserName());
        }
    }

    /**
     * The link button sets the pending flag before starting login, so the box comes up checked
     * when the login result returns. Tapping the title opens the editor with index 1;
     * onActivityResult re-reads the titles from multicastSettings when the result is OK. The
     * editor indices are 1, 2 and 3, while the settings use the bits 1, 2 and 4.
     */
    private View.OnClickListener youtubeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.platform_add_channel_btn) {
                youtubeAuthPending = true;
                YoutubeAccountManager.getInstance(MultiCastCreateLiveActivity.this).login(null);
                MultiCastStatistics.reportLinkChannel("youtube");
                AnalyticsTracker.reportLinkChannel("youtube");
            } else if (id == R.id.platform_live_title_tv) {
                MultiCastYoutubeEditorActivity.start(MultiCastCreateLiveActivity.this,
                        1,
                        multicastSettings);
                MultiCastStatistics.reportEditTitle("youtube");
            }
        }
    };

    /**
     * Same flow as the YouTube listener: the link button arms facebookAuthPending and logs in, and
     * the title opens the Facebook editor with index 2.
     */
    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.platform_add_channel_btn) {
                facebookAuthPending = true;
                FacebookAccountManager.getInstance().login(null);
                MultiCastStatistics.reportLinkChannel("facebook");
                AnalyticsTracker.reportLinkChannel("facebook");
            } else if (id == R.id.platform_live_title_tv) {
                MultiCastFacebookEditorActivity.start(MultiCastCreateLiveActivity.this,
                        2,
                        multicastSettings);
                MultiCastStatistics.reportEditTitle("facebook");
            }
        }
    };

    /**
     * Same flow for Twitch, using twitchAuthPending and the Twitch editor with index 3.
     */
    private View.OnClickListener twitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.platform_add_channel_btn) {
                twitchAuthPending = true;
                TwitchAccountManager.getInstance().login(null);
                MultiCastStatistics.reportLinkChannel("twitch");
                AnalyticsTracker.reportLinkChannel("twitch");
            } else if (id == R.id.platform_live_title_tv) {
                MultiCastTwitchEditorActivity.start(MultiCastCreateLiveActivity.this,
                        3,
                        multicastSettings);
                MultiCastStatistics.reportEditTitle("twitch");
            }
        }
    };

    /**
     * Anchors the note on the Facebook checkbox, or on the Twitch checkbox when Facebook is
     * disabled and its checkbox is null. canShow reads a persisted flag and show clears it, so the
     * note appears only once across launches.
     */
    private void setupTipNotice() {
        tipQueue.enqueue(new TipItem(facebookEnabled ? facebookCheckBox : twitchCheckBox,
                R.string.durec_multiple_platform_note) {
            @Override
            boolean canShow() {
                return MultiCastConfig.getInstance().shouldShowMultiplePlatformNote();
            }

            @Override
            void show(FloatingGuide tipManager) {
                super.show(tipManager);
                MultiCastConfig.getInstance().setShowMultiplePlatformNote(false);
            }
        });
    }

    /**
     * Shows the one-more-channel hint only when exactly one account is linked. If the linked
     * account is YouTube, the hint points at Facebook's link button, or Twitch's when Facebook is
     * off; if it is Facebook or Twitch, it points at YouTube's. For example, with only Twitch
     * linked, the anchor is youtubeAddChannelButton.
     */
    private void updateTips() {
        boolean facebookLogin = FacebookAccountManager.getInstance().isLoggedIn();
        boolean youtubeLogin = YoutubeAccountManager.getInstance(this).isLoggedIn();
        boolean twitchLogin = TwitchAccountManager.getInstance().isLoggedIn();

        // True when at least two of the three accounts are logged in; together with noSignIn this
        // leaves exactly-one as the only case that shows the hint.
        final boolean signInTwoChannel = (facebookLogin && youtubeLogin) || (facebookLogin && twitchLogin) || (youtubeLogin && twitchLogin);
        final boolean noSignIn = !facebookLogin && !youtubeLogin && !twitchLogin;

        TextView target = youtubeAddChannelButton;

        if(!noSignIn && !signInTwoChannel) {
            // With exactly one account linked, youtubeLogin && !facebookLogin means YouTube is
            // that one; the else branch covers Facebook-only and Twitch-only.
            if (youtubeLogin && !facebookLogin) {
                if (facebookEnabled) {
                    target = facebookAddChannelButton;
                } else {
                    target = twitchAddChannelButton;
                }
            } else {
                target = youtubeAddChannelButton;
            }
        }

        final TextView anchorView = target;
        // Every call queues a new item, and the login flags are captured when it is queued. After
        // the first one shows, the persisted flag is cleared, so later copies fail canShow.
        tipQueue.enqueue(new TipItem(anchorView, R.string.durec_one_more_channel_indicator) {
            @Override
            boolean canShow() {
                return MultiCastConfig.getInstance().shouldShowOneMoreChannelIndicator() && !noSignIn && !signInTwoChannel;
            }

            @Override
            void show(FloatingGuide tipManager) {
                // Overrides the default show to place the bubble at a computed position as well as
                // below the anchor.
                tipManager.setGuideItem(new FloatingGuide.GuideItem.GuideItemBuilder()
                        .setText(getString(textRes))
                        .setGravity(Gravity.BOTTOM)
                        .setPosition(computeTipPoint(anchorView))
                        .setAnchorView(anchorView).build());
                tipManager.show();

                MultiCastConfig.getInstance().setShowOneMoreChannelIndicator(false);
            }
        });
    }

    /**
     * Moves the anchor's on-screen x halfway toward the container's horizontal centre and leaves y
     * as it is. For example, a 800-pixel-wide container and anchor x 100 give centre 400 and x =
     * 100 + (400 - 100) / 2 = 250, using integer division.
     */
    private Point computeTipPoint(View forView) {
        View root = findViewById(R.id.multi_platform_container);
        int center = root.getWidth() / 2;
        Point point = DimensionUtils.getLocationOnScreen(forView);
        point.x = point.x + (center - point.x) / 2;
        return point;
    }

    /**
     * enabled means the account is linked. Disabling unchecks the box first, and that fires the
     * checked-change listener, so the stored choice becomes false. A pending link forces checked
     * and clears the flag; otherwise the stored choice is restored.
     */
    private void updateYoutubeState(boolean enabled) {
        setCheckBoxEnabled(youtubeCheckBox, enabled);
        boolean checked;
        if (youtubeAuthPending) {
            checked = true;
            youtubeAuthPending = false;
        } else {
            checked = MultiCastConfig.getInstance().isYoutubeChecked();
        }
        setYoutubeChecked(enabled, checked);
        youtubeAvatarContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        youtubeAddChannelButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        youtubeTitleRow.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Same steps as updateYoutubeState, using facebookAuthPending and the stored Facebook choice.
     */
    private void updateFacebookState(boolean enabled) {
        setCheckBoxEnabled(facebookCheckBox, enabled);
        boolean checked;
        if (facebookAuthPending) {
            checked = true;
            facebookAuthPending = false;
        } else {
            checked = MultiCastConfig.getInstance().isFacebookChecked();
        }
        setFacebookChecked(enabled, checked);
        facebookAvatarContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        facebookAddChannelButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        facebookTitleRow.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Same steps as updateYoutubeState, using twitchAuthPending and the stored Twitch choice.
     */
    private void updateTwitchState(boolean enabled) {
        setCheckBoxEnabled(twitchCheckBox, enabled);
        boolean checked;
        if (twitchAuthPending) {
            checked = true;
            twitchAuthPending = false;
        } else {
            checked = MultiCastConfig.getInstance().isTwitchChecked();
        }
        setTwitchChecked(enabled, checked);
        twitchAvatarContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        twitchAddChannelButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        twitchTitleRow.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Locks the screen while a session runs. The start button is disabled and relabelled, the
     * platform container is disabled and settings is hidden with INVISIBLE so the layout does not
     * shift.
     */
    private void setLiveStarting(boolean starting) {
        startButton.setEnabled(!starting);
        startButton.setText(starting ? appstacks.message.R.style.TextAppearance_AppCompat_Body1 :
                appstacks.message.R.style.Theme_AppCompat_DayNight_DarkActionBar);
        multiPlatformContainer.setEnabled(!starting);
        settingsButton.setVisibility(starting ? View.INVISIBLE : View.VISIBLE);
    }
    
    /**
     * A null box, such as Facebook's when it is disabled, is skipped. Unchecking happens before
     * disabling so the listener still records the change.
     */
    private void setCheckBoxEnabled(CheckBox checkBox, boolean enabled) {
        if (checkBox == null) {
            return;
        }

        if (!enabled) {
            checkBox.setChecked(false);
        }

        checkBox.setEnabled(enabled);
    }

    /**
     * Applies the checked state only when the row is enabled; a disabled row has already been
     * unchecked by setCheckBoxEnabled.
     */
    private void setYoutubeChecked(boolean enabled, boolean checked) {
        if (youtubeCheckBox == null) {
            return;
        }

        if (enabled) {
            youtubeCheckBox.setChecked(checked);
        }
    }

    private void setFacebookChecked(boolean enabled, boolean checked) {
        if (facebookCheckBox == null) {
            return;
        }

        if (enabled) {
            facebookCheckBox.setChecked(checked);
        }
    }

    private void setTwitchChecked(boolean enabled, boolean checked) {
        if (twitchCheckBox == null) {
            return;
        }

        if (enabled) {
            twitchCheckBox.setChecked(checked);
        }
    }

    /**
     * An empty or null URL shows the default icon directly. Otherwise the image loader fetches it
     * with the avatar transform and uses the default icon as both placeholder and error image.
     */
    private void loadAvatar(ImageView avatarView, String icon) {
        if (avatarView == null) {
            return;
        }

        if (TextUtils.isEmpty(icon)) {
            avatarView.setImageResource(R.drawable.durec_live_default_icon_big);
        } else {
            ImageLoader.with(this).load(icon).transform(new AvatarTransform(icon))
                    .placeholder(R.drawable.durec_live_default_icon_big)
                    .error(R.drawable.durec_live_default_icon_big)
                    .into(avatarView);
        }
    }

    /**
     * Null guard for rows whose views were never looked up.
     */
    private void setViewText(TextView textView, String text) {
        if (textView == null) {
            return;
        }

        textView.setText(text);
    }

    /**
     * Same null guard as setViewText, used by the label observers.
     */
    private void setTitleText(TextView textView, String text) {
        if (textView == null) {
            return;
        }

        textView.setText(text);
    }

    /**
     * Counts checked platforms from the view model; for example YouTube plus Twitch gives 2 and
     * enables start, while a single platform gives 1 and disables it.
     */
    private void updateStartButtonState() {
        final int enabledPlatforms = (viewModel.isFirstPlatformEnabled() ? 1 : 0)
                + (viewModel.isSecondPlatformEnabled() ? 1 : 0)
                + (viewModel.isThirdPlatformEnabled() ? 1 : 0);
        
        if (enabledPlatforms >= 2) {
            viewModel.setAllPlatformsEnabled(true);
        } else {
            viewModel.setAllPlatformsEnabled(false);
        }
    }

    /**
     * PENDING hides the status area with INVISIBLE so the row keeps its height. RUNNING shows a
     * spinning icon, while SUCCESS, FAILED and CANCELLED show a fixed icon and stop the spin. Any
     * other code changes nothing.
     */
    private void updateStatusView(View loadingContainer, ImageView statusIcon, TextView statusText, int status) {
        if (statusIcon == null || statusText == null) {
            return;
        }

        // Each failure listener sets FAILED before writing its own message. When this observer
        // runs synchronously, the generic text it writes is then replaced by the specific one.
        switch (status) {
            case STATUS_PENDING:
                loadingContainer.setVisibility(View.INVISIBLE);
                break;
            case STATUS_RUNNING:
                loadingContainer.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.durec_multi_live_start_loading_icon);
                statusIcon.startAnimation(getLoadingAnimation());
                statusText.setText(appstacks.message.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem);
                statusText.setTextColor(0xFF535353);
                break;
            case STATUS_SUCCESS:
                loadingContainer.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.durec_multi_live_start_success_icon);
                statusIcon.clearAnimation();
                statusText.setText(appstacks.message.R.style.RtlOverlay_Widget_AppCompat_ActionBar_TitleItem);
                statusText.setTextColor(0xFF569F3C);
                break;
            case STATUS_FAILED:
                loadingContainer.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.durec_multi_live_start_failed_icon);
                statusIcon.clearAnimation();
                statusText.setText(com.google.firebase.R.style.Widget_Support_CoordinatorLayout);
                statusText.setTextColor(0xFFEE2C2C);
                break;
            case STATUS_CANCELLED:
                loadingContainer.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.durec_multi_live_start_cancelled_icon);
                statusIcon.clearAnimation();
                statusText.setText(R.string.durec_multicast_cancel);
                statusText.setTextColor(0xFF535353);
                break;
        }
    }

    /**
     * Puts a plus sign and two spaces in front of the localized link label; all three link buttons
     * use it.
     */
    private String linkChannelLabel() {
        return "+  " + getResources().getString(R.string.durec_link_channel);
    }

    /**
     * One full turn every 1000 ms around the view's centre, linear and repeating forever.
     * fillAfter keeps the last frame, and clearAnimation in updateStatusView stops it.
     */
    private RotateAnimation getLoadingAnimation() {
        if (loadingAnimation == null) {
            loadingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            loadingAnimation.setDuration(1000);
            loadingAnimation.setFillAfter(true);
            loadingAnimation.setInterpolator(new LinearInterpolator());
            loadingAnimation.setRepeatMode(RotateAnimation.RESTART);
            loadingAnimation.setRepeatCount(RotateAnimation.INFINITE);
        }
        return loadingAnimation;
    }

    /**
     * Plain launch intent with no extras; the screen reads its state from LiveManager and
     * MultiCastConfig instead.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MultiCastCreateLiveActivity.class);
        context.startActivity(intent);
    }

    /**
     * With no network it only shows a toast. On a mobile network the live starts only if the user
     * confirms the dialog, and declining just closes it. Any other network starts right away.
     */
    private void onStartClicked() {
        if (!NetworkUtils.isNetworkAvailable(this, true)) {
            ToastUtils.show(R.string.durec_network_error);
            return;
        }

        // network type 4 is the mobile network
        if (NetworkUtils.getNetworkType(this) == 4) {
            showNetworkDialog(this,
                    getString(R.string.durec_use_mobile_network_with_live_stream),
                    (dialog, which) -> {
                        beginLive();
                        reportLiveStart();
                        dialog.dismiss();
                    },
                    (dialog, which) -> dialog.dismiss());
        } else {
            beginLive();
            reportLiveStart();
        }
    }

    /**
     * Stamps startTime before starting so onLiveCreated measures from the moment the user
     * committed.
     */
    private void beginLive() {
        startTime = System.currentTimeMillis();
        liveManager.startLive();
    }

    /**
     * Reads the three platform bits from the settings, which the enabled observers keep in step
     * with the checkboxes.
     */
    private void reportLiveStart() {
        boolean youtube = multicastSettings.isPlatformEnabled(1);
        boolean facebook = multicastSettings.isPlatformEnabled(2);
        boolean twitch = multicastSettings.isPlatformEnabled(4);

        MultiCastStatistics.reportLiveStart(youtube, facebook, twitch);

        AnalyticsTracker.reportLiveStart(youtube, facebook, twitch);
    }

    /**
     * Only the three top-level buttons are wired to this listener; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live_close) {
            onCloseRequested();
        } else if (id == R.id.live_settings) {
            MultiCastSettingActivity.start(this, multicastSettings);
            MultiCastStatistics.reportSettingsClick();
        } else if (id == R.id.live_start_button) {
            onStartClicked();
        }
    }

    /**
     * After the screen finishes, LiveManager is released only when no live is running, so a live
     * that started here, where onLiveCreated calls finish, keeps going after the screen closes.
     */
    @Override
    public void finish() {
        super.finish();
        if (liveManager != null && !liveManager.isLiving()) {
            LiveManager.release(this);
        }
    }

    /**
     * While the controller is not idle, close and back stop the live instead of leaving, and a
     * later press finishes the screen once it is idle. The back key is routed here too.
     */
    private void onCloseRequested() {
        if (liveManager != null && !liveManager.isIdle()) {
            liveManager.stopLive();
        } else {
            finish();
        }
    }

    /**
     * Inflates a custom view, hides its title, sets the icon and message, and shows a cancelable
     * dialog with the two given button listeners.
     */
    private void showNetworkDialog(Context context,
                                   String message,
                                   DialogInterface.OnClickListener positiveBtnListener,
                                   DialogInterface.OnClickListener negativeBtnListener) {
        View view = LayoutInflater.from(context).inflate(android.support.v7.appcompat.R.id.custom, null);
        view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.emoji_icon))
                .setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        ((TextView) view.findViewById(R.id.emoji_message)).setText(message);

        new CustomDialog.DialogBuilder(context)
                .setView(view)
                .setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, positiveBtnListener)
                .setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, negativeBtnListener)
                .setCancelable(true)
                .show();
    }

    /**
     * Registered in onCreate and removed one for one in unregisterListeners from onDestroy; the
     * two lists must stay in step or the controller keeps calling into a destroyed activity.
     */
    private void registerListeners() {
        liveManager.addLiveSessionCallback(networkListener);
        liveManager.addLiveStartCallback(liveStateListener);
        liveManager.addYoutubeListener(youtubeListener);
        liveManager.addFacebookListener(facebookListener);
        liveManager.addTwitchListener(twitchListener);
        liveManager.addStatusListener(multicastListener);
        liveManager.addStreamUrlListener(streamUrlListener);
    }

    private void unregisterListeners() {
        liveManager.removeLiveSessionCallback(networkListener);
        liveManager.removeLiveStartCallback(liveStateListener);
        liveManager.removeYoutubeListener(youtubeListener);
        liveManager.removeFacebookListener(facebookListener);
        liveManager.removeTwitchListener(twitchListener);
        liveManager.removeStatusListener(multicastListener);
        liveManager.removeStreamUrlListener(streamUrlListener);
    }


    /**
     * Only start and end matter here: they raise and clear the session flag that drives
     * setLiveStarting.
     */
    private LiveCallbacks.LiveSessionCallback networkListener = new LiveCallbacks.LiveSessionCallback() {
        @Override
        public void onSessionStart() {
            viewModel.setFourthPlatformEnabled(true);
        }

        @Override
        public void onSessionStop() {

        }

        @Override
        public void onSessionConnected() {

        }

        @Override
        public void onSessionEnd() {
            viewModel.setFourthPlatformEnabled(false);
        }
    };

    /**
     * Stream-level failures are shown in the shared status line under the rows and reported as
     * "rtmp" failures; a created live ends this screen.
     */
    private LiveCallbacks.LiveStartCallback liveStateListener = new LiveCallbacks.LiveStartCallback() {
        @Override
        public void onLiveError(LiveErrorInfo errorInfo, String extras) {
        }

        @Override
        public void onNoPermission() {
            streamStatusView.setVisibility(View.VISIBLE);
            streamStatusView.setText(R.string.durec_no_permission_tip);
            MultiCastStatistics.reportStreamFailure("onNeedMobilePermission");
            AnalyticsTracker.reportStreamFailure("rtmp", "onNeedMobilePermission");
        }

        @Override
        public void onConnectFailed() {
            streamStatusView.setVisibility(View.VISIBLE);
            streamStatusView.setText(R.string.durec_stream_server_connection_lost);
            MultiCastStatistics.reportStreamFailure("onConnectServerFailed");
            AnalyticsTracker.reportStreamFailure("rtmp", "onConnectServerFailed");
        }

        @Override
        public void onConnectError(Exception e) {
            // A null exception gives an empty error, and a null message stays null. Both show the
            // fallback text, while the reports then carry an empty string or "null".
            String error = e == null ? "" : e.getMessage();
            streamStatusView.setVisibility(View.VISIBLE);
            streamStatusView.setText(TextUtils.isEmpty(error) ? getString(R.string.durec_try_later) : error);
            MultiCastStatistics.reportStreamFailure("onMediaFailed:" + error);
            AnalyticsTracker.reportStreamFailure("rtmp", "onMediaFailed:" + error);
        }

        @Override
        public void onLiveCreated() {
            // Whole seconds since beginLive, truncated; for example 12,345 ms gives 12.
            int duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
            MultiCastStatistics.reportLiveDuration(duration);
            AnalyticsTracker.reportLiveDuration(duration);
            finish();
        }
    };

    /**
     * Every callback marks the first platform FAILED, writes a reason into YouTube's status text
     * and reports the callback name under "youtube"; some also open a dialog or an authorization
     * screen.
     */
    private YoutubeLiveManager.LiveListener youtubeListener = new YoutubeLiveManager.LiveListener() {
        @Override
        public void onUserEnabledFailed() {
            viewModel.setFirstPlatformStatus(STATUS_FAILED);
            youtubeStateText.setText(R.string.durec_failed_to_connect_youtube);
            YoutubeAccountHelper.showEnableFailedDialog(MultiCastCreateLiveActivity.this);
            LiveGoalTracker.reportEnableFailed();

            // A persisted flag lets this goal event fire only once, while reportEnableFailed above
            // fires every time.
            if (LiveConfig.shouldReportEnableFailure()) {
                LiveConfig.setShouldReportEnableFailure(false);
                LiveGoalTracker.reportEnableFailureOnce();
            }

            MultiCastStatistics.reportPlatformFailure("youtube", "onUserEnabledFailed");
            AnalyticsTracker.reportPlatformFailure("youtube", "onUserEnabledFailed");
        }

        @Override
        public void onTimeout() {
            viewModel.setFirstPlatformStatus(STATUS_FAILED);
            youtubeStateText.setText(R.string.durec_failed_to_connect_youtube);
            MultiCastStatistics.reportPlatformFailure("youtube", "onTimeout");
            AnalyticsTracker.reportPlatformFailure("youtube", "onTimeout");
        }

        @Override
        public void onQuotaExceeded() {
            viewModel.setFirstPlatformStatus(STATUS_FAILED);
            youtubeStateText.setText(R.string.durec_live_enabled__by_youtube_reason);
            MultiCastStatistics.reportPlatformFailure("youtube", "onQuotaExceeded");
            AnalyticsTracker.reportPlatformFailure("youtube", "onQuotaExceeded");
        }

        @Override
        public void onNeedUserEnabled() {
            viewModel.setFirstPlatformStatus(STATUS_FAILED);
            youtubeStateText.setText(com.google.firebase.R.style.Widget_Support_CoordinatorLayout);
            YoutubeAccountHelper.showNeedEnableDialog(MultiCastCreateLiveActivity.this);
            MultiCastStatistics.reportPlatformFailure("youtube", "onNeedUserEnabled");
            AnalyticsTracker.reportPlatformFailure("youtube", "onNeedUserEnabled");
        }

        @Override
        public void onServerError() {
            viewModel.setFirstPlatformStatus(STATUS_FAILED);
            youtubeStateText.setText(R.string.durec_live_enabled__by_youtube_reason);
            MultiCastStatistics.reportPlatformFailure("youtube", "onServerError");
            AnalyticsTracker.reportPlatformFailure("youtube", "onServerError");
        }

        @Override
        public void onInvalidTitle(String invalidTitle) {
            // An empty or null reason falls back to the generic YouTube failure text.
            final String errorMsg = TextUtils.isEmpty(invalidTitle) ? getString(R.string.durec_failed_to_connect_youtube) : invalidTitle;

            viewModel.setFirstPlatformStatus(STATUS_FAILED);
            youtubeStateText.setText(errorMsg);

            MultiCastStatistics.reportPlatformFailure("youtube", "onInvalidTitle");
            AnalyticsTracker.reportPlatformFailure("youtube", "onInvalidTitle");
        }

        @Override
        public void onInvalidDesc(String invalidDesc) {
            final String errorMsg = TextUtils.isEmpty(invalidDesc) ? getString(R.string.durec_failed_to_connect_youtube) : invalidDesc;

            viewModel.setFirstPlatformStatus(STATUS_FAILED);
            youtubeStateText.setText(errorMsg);
            MultiCastStatistics.reportPlatformFailure("youtube", "onInvalidDesc");
            AnalyticsTracker.reportPlatformFailure("youtube", "onInvalidDesc");
        }

        // The dialog and the invalid-end-time report come before the status change; the reason is
        // shown as given, without a fallback.
        @Override
        public void onInvalidEndTime(String reason) {
            MultiCastStatistics.reportInvalidEndTime();
            YoutubeAccountHelper.showInvalidEndTimeDialog(MultiCastCreateLiveActivity.this);

            viewModel.setFirstPlatformStatus(STATUS_FAILED);
            youtubeStateText.setText(reason);

            MultiCastStatistics.reportPlatformFailure("youtube", "onInvalidEndTime");
            AnalyticsTracker.reportPlatformFailure("youtube", "onInvalidEndTime");
        }

        @Override
        public void onNeedUserAuth(Intent authIntent) {
            viewModel.setFirstPlatformStatus(STATUS_FAILED);
            youtubeStateText.setText(com.google.firebase.R.style.Widget_Support_CoordinatorLayout);
            // Opens the authorization screen with the intent that YouTube supplied.
            YoutubeAuthorizationActivity.launch(MultiCastCreateLiveActivity.this, authIntent, "live_stream_create");

            MultiCastStatistics.reportPlatformFailure("youtube", "onNeedUserAuth");
            AnalyticsTracker.reportPlatformFailure("youtube", "onNeedUserAuth");
        }

        @Override
        public void onAccountEmpty() {
            viewModel.setFirstPlatformStatus(STATUS_FAILED);
            youtubeStateText.setText(appstacks.message.R.style.Base_Widget_AppCompat_DrawerArrowToggle_Common);

            MultiCastStatistics.reportPlatformFailure("youtube", "onAccountEmpty");
            AnalyticsTracker.reportPlatformFailure("youtube", "onAccountEmpty");
        }

        // Only null falls back to the generic text; an empty message is shown and reported as it
        // is.
        @Override
        public void onOtherException(String errorMsg) {
            String finalMsg = errorMsg;

            if(errorMsg == null) {
                finalMsg = getString(R.string.durec_failed_to_connect_youtube);
            }

            viewModel.setFirstPlatformStatus(STATUS_FAILED);
            youtubeStateText.setText(finalMsg);

            MultiCastStatistics.reportPlatformFailure("youtube", "onOtherException:" + finalMsg);
            AnalyticsTracker.reportPlatformFailure("youtube", "onOtherException:" + finalMsg);
        }
    };

    /**
     * Failures mark the second platform FAILED and report under "facebook". A login failure logs
     * the account out first, and a missing permission also resets the Facebook audience settings.
     */
    private FacebookLiveManager.LiveListener facebookListener = new FacebookLiveManager.LiveListener() {
        @Override
        public void onNeedLogin() {
            FacebookAccountManager.getInstance().logout(false);

            viewModel.setSecondPlatformStatus(STATUS_FAILED);
            facebookStateText.setText(appstacks.message.R.style.Base_Widget_AppCompat_DrawerArrowToggle_Common);

            MultiCastStatistics.reportPlatformFailure("facebook", "onNeedLogin");
            AnalyticsTracker.reportPlatformFailure("facebook", "onNeedLogin");
        }

        @Override
        public void onTimeout() {
            viewModel.setSecondPlatformStatus(STATUS_FAILED);
            facebookStateText.setText(R.string.durec_failed_to_connect_facebook);

            MultiCastStatistics.reportPlatformFailure("facebook", "onTimeout");
            AnalyticsTracker.reportPlatformFailure("facebook", "onTimeout");
        }

        @Override
        public void onLackLivePermission() {
            viewModel.setSecondPlatformStatus(STATUS_FAILED);
            facebookStateText.setText(R.string.durec_no_publish_permission_in_page);

            clearFacebookCallbacks();

            MultiCastStatistics.reportPlatformFailure("facebook", "onLackLivePermission");
            AnalyticsTracker.reportPlatformFailure("facebook", "onLackLivePermission");
        }

        @Override
        public void onOtherException(Exception e) {
            viewModel.setSecondPlatformStatus(STATUS_FAILED);
            facebookStateText.setText(R.string.durec_failed_to_connect_facebook);

            // The exception message goes only into the report; the user sees the fixed Facebook
            // failure text.
            String error = e == null ? "" : e.getMessage();
            MultiCastStatistics.reportPlatformFailure("facebook", "onOtherException:" + error);
            AnalyticsTracker.reportPlatformFailure("facebook", "onOtherException:" + error);
        }
    };

    /**
     * Failures mark the third platform FAILED and report under "twitch"; a login failure logs the
     * Twitch account out first.
     */
    private TwitchLiveManager.LiveListener twitchListener = new TwitchLiveManager.LiveListener() {
        @Override
        public void onNeedLogin() {
            TwitchAccountManager.getInstance().logout(false);

            viewModel.setThirdPlatformStatus(STATUS_FAILED);
            twitchStateText.setText(R.string.durec_twitch_live_need_login);

            MultiCastStatistics.reportPlatformFailure("twitch", "onNeedLogin");
            AnalyticsTracker.reportPlatformFailure("twitch", "onNeedLogin");
        }

        @Override
        public void onLiveStartFailed() {
            viewModel.setThirdPlatformStatus(STATUS_FAILED);
            twitchStateText.setText(R.string.durec_fail_to_connect_twitch);

            MultiCastStatistics.reportPlatformFailure("twitch", "onTimeout");
            AnalyticsTracker.reportPlatformFailure("twitch", "onTimeout");
        }

        @Override
        public void onLiveStartError(Exception e) {
            viewModel.setThirdPlatformStatus(STATUS_FAILED);
            twitchStateText.setText(R.string.durec_fail_to_connect_twitch);

            String error = e == null ? "" : e.getMessage();
            MultiCastStatistics.reportPlatformFailure("twitch", "onOtherException:" + error);
            AnalyticsTracker.reportPlatformFailure("twitch", "onOtherException:" + error);
        }
    };

    /**
     * Per-platform progress from the controller, keyed by platform bit. Starting also clears any
     * earlier stream error line.
     */
    private MulticastConfig.StatusListener multicastListener = new MulticastConfig.StatusListener() {
        @Override
        public void onPlatformStarting(int loc) {
            dispatch(loc, STATUS_RUNNING);
            streamStatusView.setVisibility(View.GONE);
        }

        @Override
        public void onPlatformStarted(int loc) {
            dispatch(loc, STATUS_SUCCESS);
        }

        @Override
        public void onStartFailed() {
            // A start failure is shown only in the shared status line; the per-row statuses are
            // left as they are.
            streamStatusView.setVisibility(View.VISIBLE);
            streamStatusView.setText(com.google.firebase.R.style.Widget_Support_CoordinatorLayout);
        }

        @Override
        public void onPlatformCancelled(int loc) {
            dispatch(loc, STATUS_CANCELLED);
        }

        // 1: YouTube, 2: Facebook, 4: Twitch
        private void dispatch(int loc, int status) {
            // Turns a platform bit into the matching view-model status; any other value, including
            // 3, is ignored.
            switch (loc) {
                case 1:
                    viewModel.setFirstPlatformStatus(status);
                    break;
                case 2:
                    viewModel.setSecondPlatformStatus(status);
                    break;
                case 4:
                    viewModel.setThirdPlatformStatus(status);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only failure does anything: it shows a connection-lost message and reports the error code
     * under "recorder".
     */
    private final MulticastConfig.StreamUrlListener streamUrlListener = new MulticastConfig.StreamUrlListener() {
        @Override
        public void onFetchStreamUrlSuccess() {

        }

        @Override
        public void onFetchStreamUrlFailed(String errorCode) {
            Logger.log("mltcstlvnfsttngctvty", "onFetchStreamUrlFailed:" + errorCode);

            streamStatusView.setVisibility(View.VISIBLE);
            String error = getString(R.string.durec_server_connection_lost, getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored));
            streamStatusView.setText(error);
            MultiCastStatistics.reportFetchStreamUrlFailed(errorCode);

            AnalyticsTracker.reportStreamFailure("recorder", errorCode);
        }
    };

    /**
     * Removes the controller listeners and tears down the tip queue so no callback or tip touches
     * views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterListeners();
        if (tipQueue != null) {
            tipQueue.release();
        }
    }

    @Override
    public void onBackPressed() {
        onCloseRequested();
    }

    /**
     * Puts Facebook privacy back to "EVERYONE" with the default target in the config store, then
     * clears this live's privacy target, category and target id when the settings exist.
     */
    private void clearFacebookCallbacks() {
        FacebookConfigStore.getInstance().setPrivacy("EVERYONE");
        FacebookConfigStore.getInstance().setTarget(FacebookJsonUtils.getDefaultTargetJson());

        if (multicastSettings != null && multicastSettings.facebookLiveInfo != null) {
            multicastSettings.facebookLiveInfo.setPrivacyTarget((FacebookPrivacyTarget) null);
            multicastSettings.facebookLiveInfo.setPrivacyCategory((FacebookPrivacyCategory) null);
            multicastSettings.facebookLiveInfo.setTargetId(null);
        }
    }

    /**
     * A hint bubble request: the view it points at, a string resource, and a check made just
     * before showing. The default show places the bubble below the anchor.
     */
    abstract class TipItem {
        View anchorView;
        int textRes;

        TipItem(View anchorView, int textRes) {
            this.anchorView = anchorView;
            this.textRes = textRes;
        }

        abstract boolean canShow();

        void show(FloatingGuide tipManager) {
            tipManager.setGuideItem(new FloatingGuide.GuideItem.GuideItemBuilder()
                    .setText(getString(textRes))
                    .setGravity(Gravity.BOTTOM)
                    .setAnchorView(anchorView)
                    .build());
            tipManager.show();
        }
    }

    /**
     * Shows queued hints one at a time through a single FloatingGuide; each dismissal shows the
     * next.
     */
    private class TipQueue {

        FloatingGuide tipManager;
        List<TipItem> pendingTips = new ArrayList<>(5);

        TipQueue(Context context) {
            tipManager = new FloatingGuide(context);
            tipManager.setCancelable(true);
            // Chains the hints, since the next one is tried as soon as the current bubble is
            // dismissed.
            tipManager.setDismissListener(guider -> showNextTip());
        }

        /**
         * Posting on the anchor runs the add on the main thread after the view is ready, so hints
         * queued during onCreate are tried once their anchors can be measured.
         */
        void enqueue(TipItem item) {
            item.anchorView.post(() -> {
                pendingTips.add(item);
                if (!tipManager.isShowing()) {
                    showNextTip();
                }
            });
        }

        /**
         * Skips anchors that are not visible but keeps them queued. Visible tips are dropped once
         * tried, up to the one shown. For example, for [A hidden, B visible but canShow false, C
         * visible and showable, D], C is shown, B and C are removed, and A and D stay.
         */
        void showNextTip() {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            if (tipManager.isShowing()) {
                return;
            }

            if (pendingTips.isEmpty()) {
                return;
            }

            List<TipItem> ignored = new ArrayList<>(pendingTips.size());
            for (TipItem tip : pendingTips) {
                if (tip.anchorView.getVisibility() != View.VISIBLE) {
                    continue;
                }

                ignored.add(tip);
                if (tip.canShow()) {
                    tip.show(tipManager);
                    break;
                }
            }
            // Removal happens after the loop because removing during a for-each would throw
            // ConcurrentModificationException.
            pendingTips.removeAll(ignored);
        }

        /**
         * The dismiss listener is removed before dismissing so that dismiss does not start
         * showNextTip on a dying activity.
         */
        void release() {
            pendingTips.clear();
            tipManager.setDismissListener((FloatingGuide.DismissListener) null);
            tipManager.dismiss();
        }
    }

    /**
     * Any OK result refreshes all three labels from multicastSettings. An empty YouTube title goes
     * back to updateYoutubeTitle's category-aware default, and empty Facebook or Twitch titles go
     * back to their starting texts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (viewModel == null || multicastSettings == null) {
            return;
        }

        String firstTitle = multicastSettings.liveInfo.getYoutubeTitle();
        String secondTitle = multicastSettings.liveInfo.getFacebookTitle();
        String thirdTitle = multicastSettings.liveInfo.getTwitchTitle();

        if (TextUtils.isEmpty(firstTitle)) {
            updateYoutubeTitle();
        } else {
            viewModel.setFirstPlatformLabel(firstTitle);
        }

        if (TextUtils.isEmpty(secondTitle)) {
            viewModel.setSecondPlatformLabel(getString(R.string.durec_fb_live_title_hint));
        } else {
            viewModel.setSecondPlatformLabel(secondTitle);
        }

        if (TextUtils.isEmpty(thirdTitle)) {
            viewModel.setThirdPlatformLabel(getString(R.string.durec_live_with_app,
                    getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
        } else {
            viewModel.setThirdPlatformLabel(thirdTitle);
        }
    }

    @Override
    public String getPageTag() {
        return "multicast_liveinfo_setting";
    }

    @Override
    protected String getPlatformName() {
        return "multicast";
    }
}
