/*
 * Runs the Facebook live settings screen: a vertical RecyclerView of setting items that
 * FacebookSettingAdapterHelper builds from a FacebookLiveConfig, with this activity passed as the
 * items' callback. The target broadcast lives in a static FacebookLiveInfo that start() sets
 * before launching, and the callbacks fill it in step by step: liveCallback stores the stream id,
 * host URL and key and then calls createLiveVideo, whose success stores the video id and permalink
 * and hands share text to the system share flow. Failures stop the share item's loading state and
 * show a toast. Pending API requests are cancelled on back and on destroy, and logout clears the
 * account and tells other components through a local broadcast.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.activity;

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

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.account.facebook.FacebookAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.main.live.platforms.PauseImageHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.settings.items.LiveSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.base.item.LoadingSettingItem;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.FacebookLiveApi;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.FacebookLiveApi.CreateCallback;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.FacebookLiveApi.LoginCallback;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.settings.FacebookSettingAdapterHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model.FacebookLiveRequest;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.model.FacebookLiveInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.settings.LiveSettingsAdapter;
import com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.config.FacebookConfigStore;
import com.dravelor.recorder.screen.recorder.main.picture.picker.media.MediaItem;
import com.dravelor.recorder.screen.recorder.main.settings.picker.OptionPicker.SettingsItemData;
import com.dravelor.recorder.screen.recorder.main.settings.picker.SettingsPicker.OnSettingSelectedListener;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;
import com.dravelor.recorder.audio.videoeditor.module.share.callback.ShareCallback;

import java.util.ArrayList;
import java.util.List;

public class FacebookLiveSettingActivity extends BaseActivity implements
        FacebookSettingAdapterHelper.LiveCallback {
    private static final String TAG = "fblsactivity";

    /**
     * The adapter is handed this very list, so indexOf on it gives the adapter position that
     * notifyItemChanged needs.
     */
    private LiveSettingsAdapter settingAdapter;
    private List<LiveSettingItem> settingItemList;

    /**
     * Looks up setting items by their view id, as used by setItemLoading and setItemText.
     */
    private FacebookSettingAdapterHelper settingItems;
    /**
     * The create request in flight; createLiveVideo cancels it before replacing it, and
     * cancelRequests cancels it when the screen closes.
     */
    private FacebookLiveRequest pendingRequest;
    private FacebookLiveRequest pendingSetupRequest;
    private FacebookLiveConfig accountInfo;

    /**
     * Static, so it is shared by every instance and must be set through start() before the
     * activity is created; the API callbacks write ids, URLs and the key into it.
     */
    private static FacebookLiveInfo liveInfo;
    /**
     * Share text cached by getShareDetail once a description is available.
     */
    private String shareDetail;

    /**
     * Stores the broadcast info in the static field first, so onCreate and the callbacks find it
     * already set.
     */
    public static void start(Context context, FacebookLiveInfo liveInfo) {
        FacebookLiveSettingActivity.liveInfo = liveInfo;
        Intent intent = new Intent(context, FacebookLiveSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountInfo = new FacebookLiveConfig();
        setContentView(R.layout.durec_live_settings_activity_layout);
        initToolbar();
        initList();
    }

    private void initList() {
        settingItems = new FacebookSettingAdapterHelper(accountInfo);
        settingItemList = settingItems.createItems(this, this);
        Logger.i(TAG, "data size:" + settingItemList.size());
        settingAdapter = new LiveSettingsAdapter(this, settingItemList);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        recyclerView.setAdapter(settingAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        // The user name is fetched over the network only when the config does not already hold
        // one.
        if (TextUtils.isEmpty(accountInfo.getUserName())) {
            fetchLiveInfo();
        }
    }

    private void initToolbar() {
        TextView title = (TextView) findViewById(R.id.durec_title);
        title.setText(appstacks.message.R.style.TextAppearance_Widget_AppCompat_Toolbar_Title);
        findViewById(R.id.durec_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The name is fetched on a background thread, and the result is saved and shown on the main
     * thread, because the adapter and its items must only be touched from there.
     */
    private void fetchLiveInfo() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final String name = FacebookLiveApi.fetchUserName();

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AppSettings.setFacebookUserName(name);
                        setItemText(name, R.id.live_setting_item_user_info);
                    }
                });
            }
        });
    }

    /**
     * Logs the account out, resets LiveManager, broadcasts "LIVE_LOGOUT" locally so listeners in
     * this process can react, then closes this screen.
     */
    private void logout() {
        FacebookAccountManager.getInstance().logout(true);
        LiveManager.reset(this);

        Intent intent = new Intent("LIVE_LOGOUT");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * Reports that the prompt was shown; only the positive button reports the confirmation and
     * runs logout, while the negative button is given no listener.
     */
    private void showLogoutDialog() {
        LiveStatistics.reportLogoutDialogShown("Facebook");
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle((String) null);
        dialog.setCanceledOnTouchOutside(true);

        View custom_view = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
        ImageView icon = (ImageView) custom_view.findViewById(R.id.emoji_icon);
        icon.setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);

        View title = custom_view.findViewById(R.id.emoji_title);
        title.setVisibility(View.GONE);

        TextView message = (TextView) custom_view.findViewById(R.id.emoji_message);
        message.setText(R.string.durec_log_out_prompt);

        dialog.setView(custom_view);
        dialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LiveStatistics.reportLogoutConfirmed("Facebook");
                logout();
            }
        });
        dialog.setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, null);
        dialog.show();
    }

    /**
     * Called from both onBackPressed and onDestroy so that no request callback arrives after the
     * screen has gone.
     */
    private void cancelRequests() {
        FacebookLiveApi.cancel(pendingSetupRequest);
        FacebookLiveApi.cancel(pendingRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelRequests();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy");
        cancelRequests();
    }

    /**
     * Built at most once: when the config description is empty nothing is cached and null is
     * returned, so a later call tries again. With description "Speedrun", the text is
     * durec_share_live_stream_detail formatted with the site name and "Speedrun".
     */
    private String getShareDetail() {
        if (TextUtils.isEmpty(shareDetail)) {
            final String sitename = getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored);
            final String description = accountInfo.getDescription();

            if (!TextUtils.isEmpty(description)) {
                shareDetail = getString(R.string.durec_share_live_stream_detail, sitename, description);
            }
        }

        return shareDetail;
    }

    /**
     * Cancelling first keeps at most one create request pending, and liveInfo must already carry a
     * target id.
     */
    private void createLiveVideo() {
        FacebookLiveApi.cancel(pendingRequest);
        pendingRequest = FacebookLiveApi.create(liveInfo.getTargetId(), new CreateCallback() {
            @Override
            public void onSuccess(String liveVideoId) {
                // The id, the permalink derived from it and the persisted copy are all written
                // before sharing starts.
                liveInfo.setVideoId(liveVideoId);
                liveInfo.setPermalink(FacebookLiveApi.getPermalink(liveVideoId));
                FacebookConfigStore.getInstance().saveVideoId(liveVideoId);
                shareLiveStream();
            }

            @Override
            public void onFailure() {
                disableShareItem();
                ToastUtils.show(getString(appstacks.message.R.style.Widget_AppCompat_SearchView_ActionBar));
            }

            @Override
            public void onConnectionFailed() {
                disableShareItem();
                ToastUtils.show(getString(R.string.durec_failed_to_connect_facebook));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 254 are handled; of the returned media, the first item's
        // path becomes the pause image.
        if (requestCode == 254) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<MediaItem> selectedMedias = data.getParcelableArrayListExtra("SELECTED_MEDIAS");
                if (selectedMedias != null && selectedMedias.size() > 0) {
                    String path = selectedMedias.get(0).getPath();
                    Logger.i(TAG, "selected pause path:" + path);

                    PauseImageHelper.setPauseImage(this, path);
                }
            }
        }
    }

    /**
     * Shows the picked label on the resolution item and stores the picked position, not the label,
     * as the config's resolution.
     */
    private OnSettingSelectedListener<SettingsItemData> resolutionPickListener = new OnSettingSelectedListener<SettingsItemData>() {
        @Override
        public void onSettingSelected(View v, int position, SettingsItemData item) {
            setItemText(item.label, R.id.live_setting_item_video_resolution);
            accountInfo.setResolution(position);
        }
    };

    @Override
    public void onItemSelected(int id) {

    }


    /**
     * On success the stream id, host URL and key are stored on liveInfo before createLiveVideo
     * runs; the key is left out of the log line.
     */
    private LoginCallback liveCallback = new LoginCallback() {
        @Override
        public void onSuccess(String liveVideoId, String url, String key) {
            Logger.i(TAG, "liveVideoId: " + liveVideoId + "  sLiveHostUrl = " + url);
            liveInfo.setLiveVideoId(liveVideoId);
            liveInfo.setHostUrl(url);
            liveInfo.setSecretKey(key);
            createLiveVideo();
        }

        @Override
        public void onFailure() {
            disableShareItem();
            ToastUtils.show(getString(appstacks.message.R.style.Widget_AppCompat_SearchView_ActionBar));
        }
    };

    /**
     * The callback ignores both share and cancel events; the text is only handed to ShareUtils.
     */
    private void shareContent(String content) {
        Logger.i(TAG, "share content = " + content);
        ShareCallback callback = new ShareCallback() {
            @Override
            public void onShare(String shareType, String account, String name) {
            }

            @Override
            public void onCancel() {
            }
        };

        ShareUtils.shareText(this, content, callback);
    }

    /**
     * Despite the name, this clears the share item's spinner and, since setItemLoading sets
     * enabled to !isLoading, leaves the item enabled for another try.
     */
    private void disableShareItem() {
        setItemLoading(false, R.id.live_setting_item_share_video);
    }

    private void shareLiveStream() {
        // May be null when the config has no description.
        String shareContent = getShareDetail();

        disableShareItem();
        shareContent(shareContent);
    }

    /**
     * The item for this id is cast to LoadingSettingItem, so the id must belong to a loading item;
     * its enabled flag is always the opposite of its loading flag.
     */
    private void setItemLoading(boolean isLoading, int id) {
        LoadingSettingItem loadingItem = (LoadingSettingItem) settingItems.getItem(id);
        loadingItem.setLoading(isLoading);
        loadingItem.setEnabled(!isLoading);
        int index = settingItemList.indexOf(loadingItem);
        settingAdapter.notifyItemChanged(index);
    }

    /**
     * Updates the item's value and refreshes only that row through its list position.
     */
    private void setItemText(String text, int id) {
        LiveSettingItem loadingItem = settingItems.getItem(id);
        loadingItem.setValue(text);
        int index = settingItemList.indexOf(loadingItem);
        settingAdapter.notifyItemChanged(index);
    }

    @Override
    public String getPageName() {
        return "Facebook设置页";
    }

    @Override
    protected String getPlatformName() {
        return "facebook";
    }

    static class ScreenReference {
        final FacebookLiveSettingActivity activity;

        ScreenReference(FacebookLiveSettingActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Holds the setting activity its failure listener shows toasts on.
     */
    static class ToastHost {
        final FacebookLiveSettingActivity activity;

        ToastHost(FacebookLiveSettingActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Maps FacebookCallback results to toasts: failures and timeouts show the connection message,
     * while errors and error codes show the generic message. Strings are read through the host's
     * activity, so that activity must still be alive when a callback fires.
     */
    static class FailureToastListener extends com.dravelor.recorder.screen.recorder.main.live.platforms.facebook.service.FacebookCallback.Listener {
        final ToastHost host;

        FailureToastListener(ToastHost host) {
            this.host = host;
        }

        @Override
        public void onError() {
            ToastUtils.show(this.host.activity.getString(appstacks.message.R.style.Widget_AppCompat_SearchView_ActionBar));
        }

        @Override
        public void onFailure(Exception exception) {
            ToastUtils.show(this.host.activity.getString(R.string.durec_failed_to_connect_facebook));
        }

        @Override
        public void onErrorCode(int code) {
            ToastUtils.show(this.host.activity.getString(appstacks.message.R.style.Widget_AppCompat_SearchView_ActionBar));
        }

        @Override
        public void onTimeout() {
            ToastUtils.show(this.host.activity.getString(R.string.durec_failed_to_connect_facebook));
        }
    }
}
