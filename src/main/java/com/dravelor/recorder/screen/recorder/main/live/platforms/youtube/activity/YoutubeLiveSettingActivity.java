/*
 * Shows the YouTube live settings screen as a vertical list of setting rows and handles each row
 * click by opening a picker or dialog, sharing, logging out or claiming a gift. Every row update
 * finds the row by id through itemManager, changes it, and notifies the adapter at that row's
 * index in the shared items list, so the list and the manager must stay in step. Each start loads
 * the channel share link, either from prefs or asynchronously, and registers a local receiver for
 * "LIVE_AUTH" results. Each stop unregisters the receiver and clears the flags, so late callbacks
 * do nothing. A cover image goes from the media picker through onActivityResult to a crop dialog
 * and is saved off the main thread.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ImageLoader;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.storage.path.StorageManager;
import com.dravelor.recorder.audio.videoeditor.module.share.callback.ShareCallback;
import com.dravelor.recorder.audio.videoeditor.network.live.donation.request.core.BaseRequest;
import com.dravelor.recorder.audio.videoeditor.network.http.api.request.gift.GiftInfoRequest;
import com.dravelor.recorder.audio.videoeditor.network.http.api.response.gift.GiftInfo;
import com.dravelor.recorder.screen.recorder.AppConfig;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.main.live.common.helper.callback.LoginCallback;
import com.dravelor.recorder.screen.recorder.main.live.common.ui.picker.ResolutionPicker;
import com.dravelor.recorder.screen.recorder.main.live.platforms.LivePlatformHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSwitchItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.report.YoutubeLiveTracker;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.report.ChannelSwitchTracker;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.share.ShareLinkLoader;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.settings.YoutubeLiveItemAdapter;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.settings.YoutubeLiveItemManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.utils.GiftManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.utils.YoutubeAuthHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.utils.YoutubeErrorParser;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.utils.YoutubeLivePrefs;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveGoalTracker;
import com.dravelor.recorder.screen.recorder.main.picture.picker.MediaPicker;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.settings.picker.OptionPicker;
import com.dravelor.recorder.screen.recorder.main.settings.picker.SettingsPicker;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.bgpicture.BgPictureDialog;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.ActivityLauncher;
import com.dravelor.recorder.screen.recorder.utils.ImageUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Live Setting Page
 */
public class YoutubeLiveSettingActivity extends BaseActivity implements YoutubeLiveItemManager.ItemClickListener {

    private RecyclerView recyclerView;
    private YoutubeLiveItemAdapter adapter;
    /**
     * The same list instance the adapter renders. Every notifyItem* position is its index in this
     * list, so rows are inserted and removed here as well as in itemManager.
     */
    private List<LiveSettingItem> items;
    /**
     * Looks rows up by their view id. The update helpers below use it and assume the id is
     * present.
     */
    private YoutubeLiveItemManager itemManager;

    /**
     * Created in onCreate before the item manager, because the manager and both pickers read
     * resolution, latency, share-link and gift state from it.
     */
    private YoutubeSettingsHelper settingsHelper;

    /**
     * Cached share text, built on first use by buildShareLink and reused once it is non-empty.
     */
    private String shareLink;
    /**
     * Set on a cover row click, to whether the cover file already exists at the cover path.
     */
    private boolean hasCover = false;

    /**
     * Applies the picked latency index only if the helper accepts it with the current resolution.
     * Otherwise it shows the conflict toast and leaves the row text as it was.
     */
    private SettingsPicker.OnSettingSelectedListener<OptionPicker.SettingsItemData> delayListener = new SettingsPicker.OnSettingSelectedListener<OptionPicker.SettingsItemData>() {
        @Override
        public void onSettingSelected(View view, int pos, OptionPicker.SettingsItemData item) {
            if (settingsHelper.canSetLatency(pos)) {
                settingsHelper.setLatency(pos);
                updateItemText(item.text, R.id.live_setting_item_delay_time);

                // tracker
                String latency = settingsHelper.getLatency(pos);
                // Maps the stored latency value to a tracker label. Any value other than these
                // three is applied but not tracked.
                if ("normal".equals(latency)) {
                    LiveGoalTracker.trackLatency("delay_normal");
                } else if ("low".equals(latency)) {
                    LiveGoalTracker.trackLatency("delay_low");
                } else if ("ultraLow".equals(latency)) {
                    LiveGoalTracker.trackLatency("delay_extra_low");
                }
            } else {
                ToastUtils.show(R.string.durec_resolution_latency_conflict);
            }
        }
    };

    /**
     * Mirrors the latency rule: the resolution index is applied only when the helper reports no
     * conflict with the current latency.
     */
    private SettingsPicker.OnSettingSelectedListener<OptionPicker.SettingsItemData> resolutionListener = (view, pos, item) -> {
        if (settingsHelper.canSetResolution(pos)) {
            settingsHelper.setResolution(pos);
            updateItemText(item.text, R.id.live_setting_item_video_resolution);
        } else {
            ToastUtils.show(R.string.durec_resolution_latency_conflict);
        }
    };

    /**
     * Reacts only to "LIVE_AUTH" broadcasts whose "from" extra is "live_stream_create". It is
     * registered in onStart and unregistered in onStop, so it only listens while the activity is
     * started.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "LIVE_AUTH")) {
                String from = intent.getStringExtra("from");
                Logger.d("Ytblsa", "action_live_auth:" + from);
                if (TextUtils.equals(from, "live_stream_create")) {
                    // A missing extra defaults to false and is handled as a denial.
                    boolean authResult = intent.getBooleanExtra("auth_result", false);
                    Logger.d("Ytblsa", "LiveStreamManager, action_live_auth:" + authResult);

                    if (authResult) {
                        // On a grant, the share-link load is retried, and it can then finish a
                        // share that was left pending.
                        loadChannelInfo();
                    } else {
                        // On a denial, the share row's switch is cleared so it no longer shows a
                        // share as waiting.
                        setItemSelected(false, R.id.live_setting_item_share_video);

                        // 授权被拒绝，提示用户授予权限
                        String appName = getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored);
                        String message = getString(R.string.durec_obtail_permission_prompt, appName, appName);
                        ToastUtils.show(message);
                    }

                }
            }
        }
    };

    /**
     * Set when an asynchronous share-link load starts and cleared in onStop. Every load callback
     * returns early when it is false, so results arriving after the stop are dropped.
     */
    private boolean awaitingShareLink = false;

    /**
     * Set when the user taps share before any link exists. onShareLinkReady consumes it and starts
     * the share; onStop clears it.
     */
    private boolean sharePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initRecyclerView, which passes this helper to the item manager.
        settingsHelper = new YoutubeSettingsHelper(this);

        setContentView(R.layout.durec_live_ytb_settings_layout);

        initToolbar();

        initRecyclerView();

        // Runs after the list exists, because its success callback inserts a gift row into the
        // list.
        loadGiftInfo();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycleview);

        itemManager = new YoutubeLiveItemManager(settingsHelper);
        // Passes this activity as both the context and the row click listener, so row taps arrive
        // in onItemClick.
        items = itemManager.loadItems(this, this);
        Logger.d("Ytblsa", "data size:" + items.size());

        adapter = new YoutubeLiveItemAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // Plain top-to-bottom list, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initToolbar() {
        TextView title = (TextView) findViewById(R.id.durec_title);
        title.setText(appstacks.message.R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
        // The toolbar back button just finishes the activity.
        findViewById(R.id.durec_back).setOnClickListener(v -> finish());
    }

    /**
     * Starts this screen with no extras.
     */
    public static void start2(Context context) {
        Intent starter = new Intent(context, YoutubeLiveSettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onItemClick(int id) {
        Logger.d("Ytblsa", "on item click, id:" + id);

        switch (id) {
            case R.id.live_setting_item_choose_channel_info://YouTube 频道信息
                // 引导用户选择
                chooseChannel();
                break;

            case R.id.live_setting_item_video_resolution:// 录屏分辨率
                // The picker is preselected with the current resolution, and the choice goes
                // through resolutionListener's conflict check.
                ResolutionPicker.show(this, settingsHelper.getResolution(), settingsHelper.getResolutionOptions(), resolutionListener);
                break;

            case R.id.live_setting_item_delay_time://延迟
                LiveGoalTracker.trackLatencyOpen();
                // Latency options and values come from the helper, with the current latency title
                // preselected.
                new OptionPicker.OptionPickerBuilder().setListener(delayListener)
                        .setOptions(settingsHelper.getLatencyOptions())
                        .setValues(settingsHelper.getLatencyValues())
                        .setSelectedValue(settingsHelper.getLatencyTitle())
                        .setTitle(getString(R.string.durec_live_latency))
                        .setContext(this)
                        .show();
                break;
            case R.id.live_setting_set_cover://封面
                String coverPath = StorageManager.StoragePaths.getCoverPath();
                // When no cover path is available, the click does nothing.
                if (coverPath != null) {
                    // 判断封面文件是否存在
                    if ((new File(coverPath)).exists()) {
                        LiveGoalTracker.trackCoverPicked(true);
                        // 点击封面后，预览封面
                        hasCover = true;
                        previewCover(coverPath);
                    } else {
                        LiveGoalTracker.trackCoverPicked(false);

                        hasCover = false;
                        // 还未选择过封面，打开图片选择器
                        pickCoverImage();
                    }
                }
                break;
            case R.id.live_setting_set_pause:
                // The pause row opens the platform's live page.
                LivePlatformHelper.openPlatformLive("YouTube", YoutubeLiveSettingActivity.this);
                break;
            case R.id.live_setting_item_logout:
                // 登出
                showLogoutDialog();
                break;
            case R.id.live_setting_item_share_video:
                // 分享视频
                LiveStatistics.onShareClick("YouTube", "settings");
                // With a link ready, the share starts now. Without one, the share row is switched
                // on to show it is pending, and sharePending lets the share-link load finish the
                // share once the link arrives.
                String link = buildShareLink();
                if (!TextUtils.isEmpty(link)) {
                    shareLive(link);
                } else {
                    Logger.d("Share Live", "Share Live Link is null.");
                    setItemSelected(true, R.id.live_setting_item_share_video);
                    sharePending = true;
                }
                break;
            case R.id.live_setting_item_receive_gift:
                // 领取礼品
                claimGift();
                break;
        }
    }

    /**
     * Turns the gift flag off and unchecks the row before launching, so the row shows as claimed
     * even if no launch happens. An app with the fixed package name is opened if installed;
     * otherwise ActivityLauncher is tried. A launch failure only prints a stack trace in debug
     * builds.
     */
    private void claimGift() {
        GiftManager.setGiftEnabled(false);
        updateItemChecked(false, R.id.live_setting_item_receive_gift);
        YoutubeLiveTracker.trackGiftClick();

        if (PackageUtils.isAppInstalled(this, "tv.live.gaming.rush")) {
            PackageUtils.launchApp(this, "tv.live.gaming.rush");
        } else {
            try {
                ActivityLauncher.launch(this, "tv.live.gaming.rush", "YouTubeLiveSetting");
            } catch (ActivityLauncher.LaunchException e) {
                if (AppConfig.debug) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void pickCoverImage() {
        // Images only, with no camera and no crop, and up to 2 selections. The result comes back
        // under request code 255, which onActivityResult sends to cropAndSetCover.
        MediaPicker.create()
                .setShowCamera(false)
                .setMaxCount(2)
                .setCropEnabled(false)
                .setVideoEnabled(false)
                .setMode(1)
                .setFilter((selectCount, item) -> {
                    LiveGoalTracker.trackCoverPickerClick();
                    // Returning true rejects the item. Files over 2 * 1024 * 1024 = 2,097,152
                    // bytes are rejected with a toast, so a 3,000,000-byte image is refused. A
                    // null item passes.
                    if (item != null) {
                        long size = item.getSize();
                        Logger.d("Ytblsa", "image size:" + size);
                        if (size > 2 * 1024 * 1024) {
                            // 超过最大值
                            ToastUtils.show(R.string.durec_live_cover_size_limit);
                            return true;
                        }
                    }
                    return false;
                })
                .start(this, 255);
        LiveGoalTracker.trackCoverPickerOpen();
    }

    private void showLogoutDialog() {
        // The logout statistic is recorded when the dialog opens, before the user confirms.
        // Confirmation is recorded on its own in the positive button.
        LiveStatistics.onLogout("YouTube");
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage(null);
        dialog.setCanceledOnTouchOutside(true);
        View mView = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        mView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((ImageView) mView.findViewById(R.id.emoji_icon)).setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        mView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView) mView.findViewById(R.id.emoji_message)).setText(R.string.durec_log_out_prompt);
        dialog.setCustomView(mView);
        dialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LiveStatistics.onLogoutConfirm("YouTube");
                logout();
                dialog.dismiss();
            }
        });
        // The negative button has no listener, so it only closes the dialog.
        dialog.setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, null);
        dialog.show();
    }

    /**
     * Signs the account out and clears stored live data, then broadcasts "LIVE_LOGOUT" locally so
     * that listeners in the app can react, and finally closes this screen.
     */
    private void logout() {
        YoutubeAccountManager.getInstance(this).logout();
        LiveManager.clearLiveData(this);
        Intent intent = new Intent("LIVE_LOGOUT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-records the gift display on each resume, but only while a gift row is present.
        updateGiftStatus();
    }

    private void loadChannelInfo() {
        // 加载youtube 频道信息
        String shareLink = YoutubeLivePrefs.getInstance().getShareLink();
        if (shareLink == null) {
            // 请求直播分享链接
            awaitingShareLink = true;
            ShareLinkLoader.load(new ShareLinkLoader.ShareLinkCallback() {
                @Override
                public void onShareLinkReady(ShareLinkLoader.ShareLinkResult result) {
                    if (!awaitingShareLink) {
                        return;
                    }
                    // The fetched link is shown in the channel row, and the share row's pending
                    // switch is cleared.
                    updateItemText(result.getLink(), R.id.live_setting_item_choose_channel_info);
                    setItemSelected(false, R.id.live_setting_item_share_video);
                    // Finishes a share the user asked for while the link was loading. The flag is
                    // cleared first, so the share runs only once.
                    if (sharePending) {
                        sharePending = false;
                        // 启动直播分享流程
                        shareLive(buildShareLink());
                    }
                }

                @Override
                public void onShareLinkFailed() {
                    if (!awaitingShareLink) {
                        return;
                    }
                    // 提示错误信息
                    ToastUtils.showError(R.string.durec_failed_to_get_share_link);
                }

                @Override
                public void onShareLinkError(Exception e) {
                    if (!awaitingShareLink) {
                        return;
                    }
                    // 提示错误信息
                    handleAuthError(e);
                    ToastUtils.showError(R.string.durec_failed_to_get_share_link);
                }
            });
        } else {
            updateItemText(shareLink, R.id.live_setting_item_choose_channel_info);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so coming back from an authorization screen refreshes the link. The
        // receiver is registered after the load starts.
        loadChannelInfo();

        registerAuthReceiver();
    }

    @Override
    public String getPageName() {
        return "YoutubeLiveSettingActivity";
    }

    @Override
    protected String getPlatform() {
        return "youtube";
    }

    @Override
    protected void onStop() {
        super.onStop();

        // reset share status
        setItemSelected(false, R.id.live_setting_item_share_video);

        // unregister receiver
        unregisterAuthReceiver();

        // Makes any share-link callback that arrives after the stop return early, and drops a
        // share that was still pending.
        awaitingShareLink = false;
        sharePending = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 255 comes from pickCoverImage and goes on to cropping. Code 254 hands the picked
        // path to LivePlatformHelper.applyCover without cropping.
        if (requestCode == 255) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<MediaItem> selected = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                // Only the first selected item is used, even when more than one was picked.
                if (selected != null && selected.size() > 0) {
                    String path = selected.get(0).getPath();
                    Logger.d("Ytblsa", "selected cover path:" + path);
                    cropAndSetCover(path);
                }
            }
        } else if (requestCode == 254) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<MediaItem> selected = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (selected != null && selected.size() > 0) {
                    String path = selected.get(0).getPath();
                    Logger.d("Ytblsa", "selected cover path:" + path);
                    LivePlatformHelper.applyCover(this, path);
                }
            }
        }
    }

    /**
     * Shows a crop dialog for the chosen image. A returned bitmap is saved to the cover path off
     * the main thread, and every outcome is reported through a toast and a tracker event.
     */
    private void cropAndSetCover(String path) {
        BgPictureDialog crop = new BgPictureDialog(YoutubeLiveSettingActivity.this);
        crop.setTitle(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse);
        crop.setMessage(getString(appstacks.message.R.style.Platform_V25_AppCompat));
        crop.setImagePath(path);

        crop.setOnBitmapListener(new BgPictureDialog.OnBitmapListener() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                LiveGoalTracker.trackCoverCropDone();

                if (bitmap != null) {
                    // The disk write runs in the background. Success feedback is posted back to
                    // the main thread, and errors are reported through showCoverError.
                    ThreadUtils.runOnBackground(() -> {
                        String coverPath = StorageManager.StoragePaths.getCoverPath();
                        if (coverPath == null) {
                            showCoverError("Path of cover is null.");
                            return;
                        }
                        File file = new File(coverPath);
                        String mimeType = ImageUtils.getMimeType(path);
                        Logger.d("Ytblsa", "selected cover mime type:" + mimeType);
                        if (mimeType == null) {
                            showCoverError("MimeType of cover is unknown.");
                            return;
                        }
                        // The format follows the source mime type: "image/png" in any case gives
                        // PNG, and any other known type gives JPEG, both at quality 100. So
                        // "image/PNG" is saved as PNG and "image/webp" as JPEG.
                        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                        if ("image/png".equalsIgnoreCase(mimeType)) {
                            format = Bitmap.CompressFormat.PNG;
                        }

                        String savedPath = ImageUtils.saveBitmap(file, bitmap, format, 100);
                        Logger.d("Ytblsa", "saved cover path:" + savedPath);
                        if (savedPath == null) {
                            showCoverError("Failed to save cover bitmap.");
                            return;
                        }
                        ThreadUtils.runOnMainThread(() -> {
                            LiveGoalTracker.trackCoverSet();
                            ToastUtils.show(getString(R.string.durec_success_to_set_cover, getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
                        });
                        // Reached only after a non-null save, so the cover-set flag is written as
                        // true here.
                        YoutubeLivePrefs.getInstance().setCoverSet(!TextUtils.isEmpty(savedPath));
                    });
                } else {
                    showCoverError("Selected bitmap is null.");
                }
            }
        });
        crop.show();
        LiveGoalTracker.trackCropOpen();
    }

    /**
     * Can be called from the background thread, since the tracker call and the toast are posted to
     * the main thread.
     */
    private void showCoverError(String message) {
        ThreadUtils.runOnMainThread(() -> {
            LiveGoalTracker.trackCoverFailed(message);
            ToastUtils.show(R.string.durec_failde_to_change_live_cover);
        });
    }

    private void previewCover(String path) {
        View mView = LayoutInflater.from(this).inflate(android.support.v4.R.id.actions, null);
        ImageView mImage = (ImageView) mView.findViewById(R.id.durec_preview_image);
        // Skips both the memory and the disk cache, so a cover just overwritten at the same path
        // is read from the file again rather than shown from a cache.
        ImageLoader.with(this).load(path)
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(android.support.v7.appcompat.R.style.Theme_AppCompat_NoActionBar).error(android.support.v7.appcompat.R.style.Theme_AppCompat_NoActionBar)
                .into(mImage);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse);
        dialog.setCustomView(mView);
        dialog.setCancelable(false);
        dialog.setContentWidth(-2);
        dialog.setCanceledOnTouchOutside(true);
        // Confirming the preview opens the picker so the user can replace the cover.
        dialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Display1, (dialogInterface, which) -> {
            LiveGoalTracker.trackPreviewConfirm();
            pickCoverImage();
            dialog.dismiss();
        });
        dialog.setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, (dialogInterface, which) -> dialog.dismiss());
        dialog.show();

        LiveGoalTracker.trackPreviewOpen();
    }


    /**
     * 分享直播链接
     */
    private void shareLive(String content) {
        // Hands the text to the system share flow. Both callbacks are empty, so completing or
        // cancelling the share does nothing here.
        ShareUtils.shareText(YoutubeLiveSettingActivity.this, content, new ShareCallback() {
            @Override
            public void onShare(String channel, String packageName, String activityName) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 构造分享链接
     */
    private String buildShareLink() {
        // Builds the text only while the cache is empty, and only when the helper has a link.
        // Otherwise it returns the empty or null cache, which onItemClick treats as a pending
        // share.
        if (TextUtils.isEmpty(shareLink)) {
            String appName = getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored);
            String link = settingsHelper.getShareLink();
            if (!TextUtils.isEmpty(link)) {
                // build share title and link here.
                shareLink = getString(R.string.durec_share_live_stream_detail, appName, link);
            }
        }
        return shareLink;
    }

    /**
     * Finds the row by id, sets its value and redraws it at its index in items. The row must be
     * present.
     */
    private void updateItemText(String text, int id) {
        LiveSettingItem item = itemManager.findItem(id);
        item.setValue(text);
        int pos = items.indexOf(item);
        adapter.notifyItemChanged(pos);
    }

    /**
     * Same find, change and notify pattern, for the checked state.
     */
    private void updateItemChecked(boolean checked, int id) {
        LiveSettingItem item = itemManager.findItem(id);
        item.setChecked(checked);
        int pos = items.indexOf(item);
        adapter.notifyItemChanged(pos);
    }

    private void registerAuthReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LIVE_AUTH");
        // Uses the local broadcast manager, so only broadcasts sent inside this app reach
        // authReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, intentFilter);
    }

    private void unregisterAuthReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
    }

    private void handleAuthError(Exception e) {
        // Acts on the parsed code. Codes 2002 and 2007 clear the pending share switch, 2002 starts
        // re-authorization, and 2006 opens the authorization screen with the intent carried in the
        // result and the tag "live_stream_setting". Any other code does nothing here.
        YoutubeErrorParser.YoutubeErrorResult result = YoutubeErrorParser.parse(e);
        switch (result.getCode()) {
            case 2001:
                ToastUtils.show(R.string.durec_live_enabled__by_youtube_reason);
                break;
            case 2002:
                setItemSelected(false, R.id.live_setting_item_share_video);
                YoutubeAuthHelper.reauthorize(this);
                break;
            case 2003:
                ToastUtils.show(R.string.durec_live_enabled__by_youtube_reason);
                break;
            case 2006:
                Intent intent = result.getIntent();
                YoutubeAuthorizationActivity.launch(this, intent, "live_stream_setting");
                break;
            case 2007:
                setItemSelected(false, R.id.live_setting_item_share_video);
                ToastUtils.show(appstacks.message.R.style.Base_Widget_AppCompat_DrawerArrowToggle_Common);
                break;
        }
    }

    /**
     * 引导用户选择频道
     */
    private void chooseChannel() {
        // Runs the account login flow. On success it opens the create-live screen and finishes
        // this one; a failure is only logged.
        LiveStatistics.onChooseChannel();

        YoutubeAccountManager accountManager = YoutubeAccountManager.getInstance(this);
        accountManager.login(new LoginCallback() {
            @Override
            public void onLoginSuccess() {
                Logger.d("Ytblsa", "choose channel success");
                ChannelSwitchTracker.trackSuccess();
                YoutubeCreateLiveActivity.start(YoutubeLiveSettingActivity.this, true);
                finish();
            }

            @Override
            public void onLoginFailed(int errorCode) {
                Logger.d("Ytblsa", "choose channel failed." + errorCode);
            }
        });
    }

    private void setItemSelected(boolean selected, int id) {
        // The cast requires the row with this id to be a switch row.
        LiveSwitchItem item = (LiveSwitchItem) itemManager.findItem(id);
        item.setSwitched(selected);
        int pos = items.indexOf(item);
        adapter.notifyItemChanged(pos);
    }

    /**
     * Same as updateItemText with the arguments in the other order.
     */
    private void updateItemValue(int id, String value) {
        LiveSettingItem item = itemManager.findItem(id);
        item.setValue(value);
        int pos = items.indexOf(item);
        adapter.notifyItemChanged(pos);
    }

    /**
     * Toggle item in settings list
     *
     * @param item       target item to be toggled.
     * @param itemId     this item is being used for judging if this item is already in list or not.
     * @param position   id of the item right after which the target item is added or removed
     * @param addToArray if true: try to add target item in list, otherwise try to remove item from list.
     */
    private void toggleItemInList(LiveSettingItem item, int itemId, int position, boolean addToArray) {
        // position is the id of the anchor row, not an index. A new row is inserted right after
        // the anchor, but only if the target id is not already present; removal drops the entry
        // right after the anchor, but only if the target is present. Repeated calls therefore
        // change nothing. For example, with the anchor at index 4, the gift row goes to index 5.
        LiveSettingItem preItem = itemManager.findItem(position);
        int prePos = items.indexOf(preItem);
        LiveSettingItem target = itemManager.findItem(itemId);
        if (addToArray) {
            if (target == null) {
                itemManager.addItem(itemId, item);
                items.add(prePos + 1, item);
                adapter.notifyItemInserted(prePos + 1);
            }
        } else {
            if (target != null) {
                itemManager.removeItem(itemId);
                items.remove(prePos + 1);
                adapter.notifyItemRemoved(prePos + 1);
            }
        }
    }

    private LiveSettingItem createGiftItem() {
        // The gift row's click claims the gift. The value starts from the helper and is
        // overwritten with the fetched amount in loadGiftInfo.
        LiveSettingItem item = new LiveSettingItem(R.id.live_setting_item_receive_gift);
        item.setSummary(settingsHelper.getGiftSummary())
                .setVisible(true).setTitle(getString(appstacks.message.R.style.Theme_AppCompat_Light_DialogWhenLarge))
                .setClickable(true).setValue(settingsHelper.getGiftValue())
                .setIcon(R.drawable.durec_live_setting_gift_selector)
                .setClickListener(v -> claimGift())
                .setSummary(getString(R.string.durec_live_setting_receive_gift));
        return item;
    }

    private void loadGiftInfo() {
        String liveUrl = LiveConfig.getLiveUrl();
        // When no live URL is configured, no request is sent and no gift row appears.
        if (TextUtils.isEmpty(liveUrl)) {
            return;
        }
        GiftInfoRequest request = new GiftInfoRequest(liveUrl, new BaseRequest.RequestCallback<GiftInfo>() {
            @Override
            public void onSuccess(GiftInfo data) {
                // Drops a response that arrives after the activity has begun finishing, before the
                // list is touched.
                if (isFinishing() || isDestroyed()) {
                    Logger.d("Ytblsa", "activity is finishing or destroyed.");
                    return;
                }
                if (data != null && data.data != null) {
                    float amount = (float) data.data.amount; //($)
                    // A zero amount adds no row. Any other amount is saved and shown as "$" plus
                    // Float.toString, so 5 shows as "$5.0" and 1.5 as "$1.5".
                    if (amount == 0) {
                        return;
                    }
                    // Checked before the insert, so the gift display is recorded here only when
                    // this response adds the row.
                    boolean isNewGift = !hasGiftItem();

                    GiftManager.saveGiftAmount(amount);
                    toggleItemInList(createGiftItem(), R.id.live_setting_item_receive_gift, R.id.live_setting_set_pause, true);
                    updateItemValue(R.id.live_setting_item_receive_gift, "$" + Float.toString(amount));
                    if (isNewGift) {
                        updateGiftStatus();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // On failure the message is logged, a toast is shown and the tracker is told. No
                // row is added.
                Logger.d("Ytblsa", message);
                ToastUtils.show(R.string.durec_live_gift_get_failed);
                YoutubeLiveTracker.trackGiftLoadFailed();
            }
        });
        request.execute();
    }

    private boolean hasGiftItem() {
        // A row is present once loadGiftInfo has inserted it through toggleItemInList.
        return itemManager.findItem(R.id.live_setting_item_receive_gift) != null;
    }

    /**
     * Records a gift display with the live URL and gift id only while the gift row exists. It is
     * called on each resume and when the row is first added.
     */
    private void updateGiftStatus() {
        if (!hasGiftItem()) {
            return;
        }
        YoutubeLiveTracker.trackGiftShow(LiveConfig.getLiveUrl(), GiftManager.getGiftId());
    }

}
