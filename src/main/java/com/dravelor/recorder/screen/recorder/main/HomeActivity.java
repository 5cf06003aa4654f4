/*
 * Runs the home screen: four tab fragments (videos, pictures, tools, settings) in a ViewPager with
 * a tab bar, plus a floating record button, a live-feed start button and red-dot badges on the
 * tools and settings tabs. onCreate builds the pager, applies any tab requested by the launching
 * intent, registers an in-process broadcast receiver, then runs the rate promo, the first-run
 * guide and the record-button guidance. Other components drive the screen through local broadcasts
 * (tab change, record-button visibility, batch delete mode, rate trigger, heads-up guide, live
 * state), and the pager's own page changes send the record-button broadcast back to this same
 * receiver. Tab names map to pager positions through tabIndexOf, so its list order must match the
 * fragment order in createFragments.
 */
package com.dravelor.recorder.screen.recorder.main;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.appcompat.R;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import galmenix.android.GalmenixApp;
import galmenix.android.view.ad.InterstitialManager;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.audio.videoeditor.base.ui.BaseFragment;
import com.dravelor.recorder.audio.videoeditor.module.rate.RateHelper;
import com.dravelor.recorder.screen.recorder.AppConfig;
import com.dravelor.recorder.screen.recorder.DuNotificationListenerService;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.guide.GuideHelper;
import com.dravelor.recorder.screen.recorder.main.notify.headsup.HeadsUpGuide;
import com.dravelor.recorder.screen.recorder.main.analytics.AnalyticsTracker;
import com.dravelor.recorder.screen.recorder.main.tools.ToolsFragment;
import com.dravelor.recorder.screen.recorder.main.tools.ToolsRedDotHelper;
import com.dravelor.recorder.screen.recorder.main.promo.PromoHelper;
import com.dravelor.recorder.screen.recorder.main.common.LiveRecordingManager;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.client.YoutubeLive;
import com.dravelor.recorder.screen.recorder.main.picture.PictureCompositionActivity;
import com.dravelor.recorder.screen.recorder.main.picture.PictureFragment;
import com.dravelor.recorder.screen.recorder.main.picture.picker.image.ImageItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.VideoItem;
import com.dravelor.recorder.screen.recorder.main.recorder.homepage.HomePageRecView;
import com.dravelor.recorder.screen.recorder.main.settings.SettingsFragment;
import com.dravelor.recorder.screen.recorder.main.videos.local.VideosFragment;
import com.dravelor.recorder.screen.recorder.main.videos.live.report.LiveEventTracker;
import com.dravelor.recorder.screen.recorder.main.videos.live.LiveHelper;
import com.dravelor.recorder.screen.recorder.main.videos.live.ui.LiveFeedStartView;
import com.dravelor.recorder.screen.recorder.ui.DuTabLayout;
import com.dravelor.recorder.screen.recorder.ui.notification.NotificationHelper;
import com.dravelor.recorder.screen.recorder.utils.PermissionUtils;
import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    private ViewPager viewPager;
    private HomePageRecView recorderButton;
    private LiveFeedStartView liveFeedStartButton;

    private View toolsRedDot;
    private View settingsRedDot;

    private TextView liveTipView;
    private TabPagerAdapter pagerAdapter;

    /**
     * Set only by a trigger_rate broadcast whose reason is "resultShare"; onResume consumes it
     * once and resets it.
     */
    private boolean shouldShowRate;
    /**
     * Mirrors the batch delete broadcast; while true, the receiver keeps the record button hidden
     * even when a sender asks for it to be visible.
     */
    private boolean batchDeleteMode;

    /**
     * Set by TabPagerAdapter.setPrimaryItem to the fragment currently shown, so onBackPressed can
     * tell whether the videos tab is on screen.
     */
    private Fragment currentFragment;
    private boolean liveSupported;


    /**
     * Built lazily by tabIndexOf; the position of each name is the pager position of its tab.
     */
    private List<String> tabNames = null;
    /**
     * Written by onPageSelected; the "living" broadcast reshows the live button only while this is
     * true.
     */
    private boolean liveTabSelected = false;
    private boolean shareVideoPending = false;

    private void initViews() {
        initSubviews();
        initListeners();
        initData();
    }

    /**
     * Asks the application object to start its floating window, passing false and the source tag
     * "launcher".
     */
    private void initLauncher() {
        DuRecorderApplication appContext = (DuRecorderApplication) DuRecorderApplication.getAppContext();
        appContext.startFloatingWindow(false, "launcher");
    }

    /**
     * Returns the pager position for a tab name via indexOf, building the name list on first use.
     * Any name not in the list, including null from a missing extra, gives -1. Example: "tools"
     * gives 2, "settings" gives 3.
     */
    private int tabIndexOf(String tab) {
        if (tabNames == null) {
            tabNames = new ArrayList<>();
            tabNames.add("localVideos");
            tabNames.add("screenShot");
            tabNames.add("tools");
            tabNames.add("settings");
        }
        return tabNames.indexOf(tab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GalmenixApp.fetch(this);
        InterstitialManager.load(this);
        setContentView(R.id.search_plate);
        // Views are set up before bindViews so the layout is already inflated when bindViews looks
        // them up.
        initViews();
        initExtras();
        // Computed before bindViews, which passes it to createFragments.
        liveSupported = AppConfig.liveFeatureEnabled && LiveHelper.isLiveSupported();
        bindViews();
        // Must come after bindViews: handleTabIntent does nothing while viewPager is null and it
        // sets the visibility of recorderButton.
        handleTabIntent(getIntent());
        // Registered after the views exist, because the receiver touches recorderButton and
        // liveFeedStartButton directly.
        registerReceivers();
        NotificationHelper.dismiss(getApplicationContext(), "SCENE_GUIDE");
        checkRateGuide();
        showGuide();
        // Shows the one-time record-button guidance, so it also depends on bindViews having found
        // recorderButton.
        onRecorderReady();
        YoutubeLive.init();
        initLauncher();
    }

    /**
     * Asks PromoHelper whether to show with the arguments 1 and true; if it shows, both the shown
     * and the closed callbacks call reloadAppState when their showDialog flag is true.
     */
    private void checkRateGuide() {
        PromoHelper promoHelper = PromoHelper.getInstance();
        if (promoHelper.shouldShow(getApplicationContext(), 1, true)) {
            promoHelper.show(new PromoHelper.PromoListener() {
                @Override
                public void onShown(boolean showDialog) {
                    if (showDialog) {
                        reloadAppState();
                    }
                }

                @Override
                public void onClosed(boolean showDialog) {
                    if (showDialog) {
                        reloadAppState();
                    }
                }
            });
        }
    }

    /**
     * One-time guide: the persisted flag is set right after showing, so every later call returns
     * at the first check.
     */
    private void showRecGuidance() {
        if (AppSettings.isRecGuideShown()) {
            return;
        }
        recorderButton.showFloatingGuide();
        AppSettings.setRecGuideShown();
    }

    private void showGuide() {
        if (!AppSettings.isGuideShown()) {
            GuideHelper.show(this);
        }
    }

    /**
     * Asks the application object to shut down its services.
     */
    private void reloadAppState() {
        DuRecorderApplication appContext = (DuRecorderApplication) DuRecorderApplication.getAppContext();
        appContext.shutdownServices();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Dispatches on the action with TextUtils.equals, which also handles a null action. The
     * else-if chain runs at most one branch, and the share action is checked after the chain on
     * its own.
     */
    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals("com.dravelor.recorder.screen.recorder.action.change_home_tab", action)) {
                String tab = intent.getStringExtra("key_tab");
                // A missing or unknown key_tab gives -1 and the request is ignored; the null check
                // covers broadcasts that arrive before bindViews.
                int tabIndex = tabIndexOf(tab);
                if (tabIndex != -1 && viewPager != null) {
                    viewPager.setCurrentItem(tabIndex);
                }
            } else if (TextUtils.equals("com.dravelor.recorder.screen.recorder.action.trigger_rate", action)) {
                String reason = intent.getStringExtra("reason");
                if (TextUtils.equals(reason, "resultShare")) {
                    shouldShowRate = true;
                }
            } else if (TextUtils.equals("com.dravelor.recorder.rec.homepage.rec", action)) {
                // The button is shown only when the persisted setting allows it, the sender asked
                // for it, and batch delete mode is off. A broadcast without rec_visible counts as
                // false and hides it.
                boolean available = AppSettings.isHomeRecButtonEnabled();
                boolean visible = intent.getBooleanExtra("rec_visible", false);
                if (!available || !visible || batchDeleteMode) {
                    recorderButton.setVisibility(View.GONE);
                } else {
                    recorderButton.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.equals("com.dravelor.recorder.rec.homepage.recbtn.guidance", action)) {
                // Shows the guide without checking the persisted flag; sendRecGuidance does that
                // check before it broadcasts.
                recorderButton.showFloatingGuide();
                AppSettings.setRecGuideShown();
            } else if (TextUtils.equals("com.dravelor.recorder.rec.batch.delete.mode", action)) {
                // A broadcast without the extra counts as false and leaves batch delete mode.
                batchDeleteMode = intent.getBooleanExtra("batchDeleteMode", false);
            } else if (TextUtils.equals("com.dravelor.recorder.rec.homepage.recbtn.guidance", action)) {
                // Same action as the branch above, so this branch is never taken
                showRecGuidance();
            } else if (TextUtils.equals("com.dravelor.recorder.rec.notification.guide.heads.up", action)) {
                HeadsUpGuide.show(HomeActivity.this);
            } else if (TextUtils.equals("com.dravelor.recorder.rec.living", action)) {
                // Live start hides the live button; live end shows it again only if the live tab
                // is the selected page, so other tabs stay free of it.
                boolean isLiveStart = intent.getBooleanExtra("isLiveStart", false);
                if (isLiveStart) {
                    if (liveFeedStartButton.getVisibility() == View.VISIBLE) {
                        liveFeedStartButton.setVisibility(View.GONE);
                    }
                } else {
                    if (liveTabSelected && liveFeedStartButton.getVisibility() != View.VISIBLE) {
                        liveFeedStartButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (TextUtils.equals(action, "action_share_video_to_ytb")) {
                shareVideoPending = true;
            }
        }
    };

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this process reach the receiver.
     * The actions here must match the branches in tabReceiver, and onDestroy unregisters the same
     * receiver.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravelor.recorder.screen.recorder.action.change_home_tab");
        filter.addAction("action_share_video_to_ytb");
        filter.addAction("com.dravelor.recorder.screen.recorder.action.trigger_rate");
        filter.addAction("com.dravelor.recorder.rec.homepage.rec");
        filter.addAction("com.dravelor.recorder.rec.homepage.recbtn.guidance");
        filter.addAction("com.dravelor.recorder.rec.batch.delete.mode");
        filter.addAction("com.dravelor.recorder.rec.homepage.recbtn.guidance");
        filter.addAction("com.dravelor.recorder.rec.notification.guide.heads.up");
        filter.addAction("com.dravelor.recorder.rec.living");

        LocalBroadcastManager.getInstance(this).registerReceiver(tabReceiver, filter);
    }

    /**
     * Called from onCreate and from onNewIntent, so a relaunch with a new key_tab switches pages.
     * The record button ends up visible only for the "localVideos" tab with the setting on; any
     * other tab, or no key_tab at all, hides it. Example: key_tab "tools" selects page 2 and hides
     * the button. With no key_tab the page stays as it was but the button is still hidden.
     */
    private void handleTabIntent(Intent intent) {
        if (intent != null && viewPager != null) {
            String tab = intent.getStringExtra("key_tab");
            int tabIndex = tabIndexOf(tab);
            if (tabIndex >= 0) {
                viewPager.setCurrentItem(tabIndex);
            }

            if (AppSettings.isHomeRecButtonEnabled() && "localVideos".equals(tab)) {
                recorderButton.setVisibility(View.VISIBLE);
            } else {
                recorderButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The order of the fragments fixes their pager positions and must match tabNames: videos 0,
     * pictures 1, tools 2, settings 3.
     */
    private List<BaseFragment> createFragments(boolean liveEnabled) {
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(VideosFragment.newInstance());
        fragments.add(PictureFragment.newInstance());
        fragments.add(ToolsFragment.newInstance());
        fragments.add(SettingsFragment.newInstance());
        return fragments;
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_view_pager);
        DuTabLayout duTabLayout = (DuTabLayout) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_home_tab_bar);
        List<BaseFragment> fragments = createFragments(liveSupported);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The adapter is also the page listener, so its onPageSelected runs on every page change.
        viewPager.addOnPageChangeListener(pagerAdapter);
        // With four pages, a limit of 5 keeps every fragment attached instead of rebuilding it
        // when the user swipes away.
        viewPager.setOffscreenPageLimit(5);
        duTabLayout.setupWithViewPager(viewPager);
        // getTabAt returns null for an out-of-range index such as -1, which is why each tab is
        // null-checked before it is styled.
        TabLayout.Tab localTab = duTabLayout.getTabAt(tabIndexOf("localVideos"));
        if (localTab != null) {
            localTab.setIcon(com.dravelor.recorder.audio.videoeditor.R.drawable.durec_local_video_icon_selector);
        }
        TabLayout.Tab imageTab = duTabLayout.getTabAt(tabIndexOf("screenShot"));
        if (imageTab != null) {
            imageTab.setIcon(com.dravelor.recorder.audio.videoeditor.R.drawable.durec_picture_list_icon_selector);
        }
        TabLayout.Tab toolsTab = duTabLayout.getTabAt(tabIndexOf("tools"));
        if (toolsTab != null) {
            // The tools and settings tabs get a custom layout with a small red dot; the dot views
            // found here are the ones updateRedDots and onPageSelected toggle.
            toolsTab.setCustomView(com.dravelor.recorder.audio.videoeditor.R.layout.durec_settings_icon_with_dot);
            ImageView toolsIcon = (ImageView) toolsTab.getCustomView().findViewById(com.dravelor.recorder.audio.videoeditor.R.id.icon);
            toolsIcon.setImageResource(com.dravelor.recorder.audio.videoeditor.R.drawable.durec_picture_tools_icon_selector);
            toolsRedDot = toolsTab.getCustomView().findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_small_red_dot);
        }
        TabLayout.Tab settingsTab = duTabLayout.getTabAt(tabIndexOf("settings"));
        if (settingsTab != null) {
            settingsTab.setCustomView(com.dravelor.recorder.audio.videoeditor.R.layout.durec_settings_icon_with_dot);
            settingsRedDot = settingsTab.getCustomView().findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_small_red_dot);
        }
        recorderButton = (HomePageRecView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_home_recorder_button);
        liveFeedStartButton = (LiveFeedStartView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_live_feed_start_button);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dots are recomputed on every resume, because permission and notification-listener state
        // can change while the user is in system settings.
        updateRedDots();
        if (shouldShowRate) {
            boolean shown = RateHelper.showIfNeeded(DuRecorderApplication.getAppContext());
            if (shown) {
                shareVideoPending = false;
            }
            // Cleared whether or not the dialog appeared, so one trigger gives at most one
            // attempt.
            shouldShowRate = false;
        }
        if (shareVideoPending) {
            shareVideoPending = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The settings dot shows if either condition holds: a required permission that is not granted
     * and whose hint is unseen, or notification access that can be opened but is off, unseen and
     * not restricted. INVISIBLE rather than GONE keeps each tab's layout space. Both dot views
     * must have been set by bindViews first.
     */
    private void updateRedDots() {
        boolean showSettingsDot = false, showToolsDot = false;
        if (PermissionUtils.isRequired(this) && !PermissionUtils.isGranted(this) && !AppSettings.hasSeenPermissionHint()) {
            showSettingsDot = true;
        }
        if (DuNotificationListenerService.NotificationAccess.hasSettingsActivity(this)
                && !AppSettings.hasSeenNotificationHint()
                && !DuNotificationListenerService.NotificationAccess.isListenerEnabled(this)
                && !ScreenUtils.isRestricted()) {
            showSettingsDot = true;
        }
        if (showSettingsDot) {
            settingsRedDot.setVisibility(View.VISIBLE);
        } else {
            settingsRedDot.setVisibility(View.INVISIBLE);
        }
        showToolsDot = ToolsRedDotHelper.shouldShowDot();
        if (showToolsDot) {
            toolsRedDot.setVisibility(View.VISIBLE);
        } else {
            toolsRedDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With the SINGLE_TOP and CLEAR_TOP flags set by startWithTab, an existing instance receives
     * the new intent here instead of being recreated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleTabIntent(intent);
    }

    /**
     * Opens the home screen on the named tab from any context; NEW_TASK allows a non-activity
     * caller. The intent goes through a PendingIntent with request code 2 and FLAG_UPDATE_CURRENT,
     * so each send replaces the extras of the previous one with that code. A canceled
     * PendingIntent is only logged.
     */
    public static void startWithTab(Context context, String tabName) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_tab", tabName);
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // While the videos tab is in batch delete mode, back first leaves that mode and only a
        // later press finishes the activity.
        if (currentFragment instanceof VideosFragment) {
            VideosFragment videosFragment = (VideosFragment) currentFragment;
            if (videosFragment.isBatchDeleteMode()) {
                videosFragment.exitBatchDeleteMode();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the rest of teardown, so no broadcast reaches views that are being
        // released.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabReceiver);
        LiveRecordingManager.release();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerAdapter);
        }
        if (recorderButton != null) {
            recorderButton.release();
        }
        super.onDestroy();
    }

    /**
     * Serves a fixed fragment list by position and also listens for page changes, translating them
     * into record-button broadcasts, live-button state and tools-dot clearing.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private List<? extends Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Recorded before super so currentFragment always names the page the pager treats as
            // primary.
            currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Visibility goes through a broadcast instead of being set directly, so the receiver
            // applies the setting and batch-delete checks. Example: selecting tools (position 2)
            // sends rec_visible false and the button is hidden.
            if (position == tabIndexOf("localVideos")) {
                Intent intent = new Intent("com.dravelor.recorder.rec.homepage.rec");
                intent.putExtra("rec_visible", true);
                LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(intent);
            } else {
                Intent intent = new Intent("com.dravelor.recorder.rec.homepage.rec");
                intent.putExtra("rec_visible", false);
                LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(intent);
            }

            if (position == tabIndexOf("liveVideos")) {
                LiveEventTracker.reportTabSelected();
                liveTabSelected = true;
                liveFeedStartButton.setVisibility(RecorderState.living ? View.GONE : View.VISIBLE);
                if (liveTipView != null && liveTipView.getVisibility() == View.VISIBLE) {
                    liveTipView.setVisibility(View.INVISIBLE);
                    LiveHelper.setShowLiveTip(false);
                }
            } else {
                liveTabSelected = false;
                liveFeedStartButton.setVisibility(View.GONE);
            }

            // Opening the tools tab hides its dot at once and records it as seen through
            // ToolsRedDotHelper.
            if (position == tabIndexOf("tools")) {
                toolsRedDot.setVisibility(View.INVISIBLE);
                ToolsRedDotHelper.markDotSeen();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Each request code routes the picker's
        // "SELECTED_MEDIAS" list, and an empty or missing list does nothing.
        if (resultCode == RESULT_OK) {

            if (requestCode == 1) {
                if (data != null) {
                    ArrayList<MediaItem> selectedMedias =
                            data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                    if (selectedMedias != null && selectedMedias.size() > 0) {
                        // Code 1: only the first selected item is opened for picture editing, with
                        // 0 as the last argument.
                        com.dravelor.recorder.screen.recorder.main.picture.PictureEditActivity.start(
                                HomeActivity.this,
                                selectedMedias.get(0).getPath(),
                                0);
                    }
                }
            } else if (requestCode == 2) {
                if (data != null) {
                    ArrayList<ImageItem> selectedMedias =
                            data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                    if (selectedMedias != null && selectedMedias.size() > 0) {
                        // Code 2: every selected image path is collected, in order, for
                        // composition.
                        ArrayList<String> list = new ArrayList<>();
                        for (ImageItem selectedMedia : selectedMedias) {
                            list.add(selectedMedia.getPath());
                        }
                        PictureCompositionActivity.start(HomeActivity.this, list, null);
                    }
                }
            } else if (requestCode == 3) {
                if (data != null) {
                    ArrayList<VideoItem> selectedVideo = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                    if (selectedVideo != null && selectedVideo.size() > 0) {
                        // Code 3: the first selected video is opened for editing with source
                        // "tool", and the choice is reported to analytics.
                        com.dravelor.recorder.screen.recorder.main.shortcut.VideoEdit2Activity.start(
                                HomeActivity.this, selectedVideo.get(0).getPath(), "tool");
                        AnalyticsTracker.report("home_page_tools");
                    }
                }
            } else if (requestCode == 4) {
                if (data != null) {
                    ArrayList<VideoItem> selectedMedias =
                            data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                    if (selectedMedias != null && selectedMedias.size() > 0) {
                        // Code 4: the whole selection is handed to the merge screen.
                        com.dravelor.recorder.screen.recorder.main.videos.merge.MergeActivity.launch(HomeActivity.this, selectedMedias);
                    }
                }
            } else if (requestCode == 5) {
                if (data != null) {
                    ArrayList<VideoItem> selectedVideo =
                            data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                    if (selectedVideo != null && selectedVideo.size() > 0) {
                        // Code 5: the first selected video is passed to the share helper.
                        ShareUtils.open(HomeActivity.this,
                                selectedVideo.get(0).getPath());
                    }
                }
            }
        }
    }

    /**
     * Static, so code without an activity reference can ask for the guidance; the persisted flag
     * stops the broadcast once the guide has been shown. The broadcast has an effect only while a
     * HomeActivity has its receiver registered.
     */
    public static void sendRecGuidance() {
        if (AppSettings.isRecGuideShown()) {
            return;
        }
        LocalBroadcastManager.getInstance(DuRecorderApplication.getAppContext())
                .sendBroadcast(new Intent("com.dravelor.recorder.rec.homepage.recbtn.guidance"));
    }

    private void initSubviews() {
    }

    private void initListeners() {
    }

    private void initData() {

    }

    private void initExtras() {
    }

    @Override
    public String getPageName() {
        return "HomeActivity";
    }

    /**
     * Records that the home screen was opened before showing the one-time record-button guidance.
     */
    public void onRecorderReady() {
        AppSettings.markHomeOpened();
        showRecGuidance();
    }
}
