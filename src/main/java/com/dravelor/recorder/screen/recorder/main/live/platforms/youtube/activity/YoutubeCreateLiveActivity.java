/*
 * Lets the user enter a YouTube live title, description, privacy target and category, then starts
 * a stream through the shared live controller and shows its progress. Pressing start runs a
 * network check, and startLive then copies the title, description, resolution, latency and channel
 * id into the stream manager before calling startStream. Three controller listeners, added in
 * onStart and removed in onDestroy, record failures in startFailed and errorMessage; the session
 * callbacks then leave the loading state through setLoadingState. Local broadcasts for auth and
 * logout (registered in onCreate) and for VIP status (registered in onResume) restart the stream
 * or queue guide bubbles. GuideQueue shows those bubbles one at a time and holds them while a
 * start is loading.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ImageLoader;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.live.api.core.model.category.CategoryResult;
import com.dravelor.recorder.audio.videoeditor.live.api.core.model.category.ChannelResult.ChannelInfo;
import com.dravelor.recorder.audio.videoeditor.live.api.core.request.base.ApiRequest.RequestCallback;
import com.dravelor.recorder.audio.videoeditor.live.api.core.request.category.CategoryLoader;
import com.dravelor.recorder.screen.recorder.AppConfig;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.account.AccountHelper;
import com.dravelor.recorder.screen.recorder.main.account.viewmodel.LoginInfoViewModel;
import com.dravelor.recorder.screen.recorder.main.analytics.AnalyticsTracker;
import com.dravelor.recorder.screen.recorder.main.guide.FloatingGuide;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks;
import com.dravelor.recorder.screen.recorder.main.live.common.core.error.LiveErrorInfo;
import com.dravelor.recorder.screen.recorder.main.live.common.sync.SyncHelper;
import com.dravelor.recorder.screen.recorder.main.live.common.ui.dialog.ItemPicker;
import com.dravelor.recorder.screen.recorder.main.live.common.ui.dialog.WithdrawDialog;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.report.YoutubeAnalytics;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.YoutubeLiveToolActivity;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.activity.tools.moderator.ModeratorHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.category.CategoryDialog;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.category.YoutubeCategoryUtils;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.config.AuthStateChecker;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.config.DotState;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.utils.YoutubeAuthHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.controller.YoutubeLiveController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.status.LiveStatusDialog;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.stream.YoutubeStreamManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.target.YoutubeLiveStatusUtils;
import com.dravelor.recorder.screen.recorder.main.live.tools.BdussLoginManager;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveCategoryCache;
import com.dravelor.recorder.screen.recorder.main.live.tools.LiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.tools.share.LinkSharer;
import com.dravelor.recorder.screen.recorder.main.live.tools.report.LiveGoalTracker;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.DateUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class YoutubeCreateLiveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Spinner that startLoadingAnimation rotates and that setLoadingState(false) stops and hides.
     */
    private View loadingView;
    private View closeButton;
    private EditText streamNameEdit;
    private EditText streamDescEdit;
    private TextView startButton;
    private View settingsButton;
    private View settingsDot;
    private View toolButton;
    private View toolDot;
    private TargetSelector targetSelector;
    private ChannelInfo selectedCategory;
    private TextView targetText;
    private View targetContainer;
    private TextView syncTip;
    private View categoryContainer;
    private TextView categoryText;

    /**
     * Overlay shown when the VIP host is tapped while categories are still loading; every outcome
     * of videoCategoryListener hides it again.
     */
    private View loadingUi;
    private CategoryLoader categoryLoader;
    /**
     * Built once in onCreate from the app name and the current date. getStreamDescription appends
     * it to every description, and maxDescriptionLength reserves room for it.
     */
    private String titleSuffix;
    private YoutubeStreamManager streamManager;
    private YoutubeLiveController liveController;
    /**
     * Set true by the failure callbacks and reset to false by onSessionStart, by startLive and by
     * the auth-failure paths. onClick uses it to pick which statistic to log, and setLoadingState
     * uses it to pick the start button label.
     */
    private boolean startFailed = false;
    /**
     * Text of the last failure. onSessionEnd shows it in the status line, so the error callbacks
     * must set it before the session ends; null leads to a blank status.
     */
    private String errorMessage = null;
    private ImageView accountPhoto;
    private FrameLayout accountPhotoLayout;
    private TextView statusText;
    /**
     * Mirrors the last value passed to setLoadingState. While it is true, GuideQueue holds back
     * bubbles and the VIP code leaves vipHost's visibility alone.
     */
    private boolean loading = false;
    /**
     * Taken from the "relogin" extra. When onNewIntent finds it true, the form is reset and
     * categories are reloaded.
     */
    private boolean relogin;


    /**
     * Sends through a PendingIntent with request code 2 and FLAG_UPDATE_CURRENT, so an existing
     * pending intent with the same request code gets the new relogin extra. NEW_TASK allows
     * launching from a non-activity context. A CanceledException is swallowed, and then the screen
     * simply does not open.
     */
    public static void start(Context context, boolean relogin) {
        Intent intent = new Intent(context, YoutubeCreateLiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("relogin", relogin);
        try {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {

        }
    }

    /**
     * Checked by startLive, which then does nothing, and by onResume, which then closes the
     * screen.
     */
    private static boolean isYoutubePlatform() {
        return LiveManager.isEnabled(LiveManager.LivePlatform.YOUTUBE);
    }

    /**
     * Shows the chosen status name and stores its id in targetSelector; onClick reads that id back
     * to preselect the same entry the next time the dialog opens.
     */
    private LiveStatusDialog.OnStatusSelectListener targetSelectListener = new LiveStatusDialog.OnStatusSelectListener() {
        @Override
        public void onSelect(View view, int position, LiveStatusDialog.LiveStatus item) {
            targetText.setText(item.name);
            targetSelector.select(item.id);
        }
    };


    /**
     * The chosen category becomes selectedCategory, whose id startLive sends as the channel id.
     * The title hint is refreshed because it depends on the category, and the choice is saved so
     * onCreate and onNewIntent can restore it.
     */
    private ItemPicker.Callback categoryListener = new ItemPicker.Callback() {
        @Override
        public void onItemSelected(Object item) {
            ChannelInfo channelInfo = (ChannelInfo) item;
            selectedCategory = channelInfo;
            categoryText.setText(channelInfo.name);
            updateTitleHint();
            YoutubeAccountManager.getInstance().saveChannel(channelInfo);
        }
    };
    /**
     * Receives the result of loadCategories. loadingUi is hidden on every path, but only a
     * non-null category is cached and followed by a possible reauthorize dialog; a null category
     * or a failure skips the dialog.
     */
    private RequestCallback videoCategoryListener = new RequestCallback<CategoryResult>() {

        @Override
        public void onSuccess(CategoryResult categoryResult) {
            CategoryResult.Category videoCategory = categoryResult.category;
            if (videoCategory == null) {
                loadingUi.setVisibility(View.GONE);
                return;
            }
            LiveCategoryCache.put(videoCategory);
            loadingUi.setVisibility(View.GONE);
            showReauthorizeDialog();
        }

        @Override
        public void onFailure(String s) {
            loadingUi.setVisibility(View.GONE);
        }
    };

    /**
     * Picks the action by comparing the clicked view with the stored fields. A click on a view
     * that matches no branch, such as the title field, does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == startButton) {
            // A press after a failed attempt is logged as blocked; any other press is logged as a
            // start and as a create event. The start itself goes ahead in both cases.
            if (startFailed) {
                LiveStatistics.trackStartBlocked("YouTube");
            } else {
                LiveStatistics.trackStartLive("YouTube");
                AnalyticsTracker.trackEvent("youtube_live_create");
            }
            // While RecorderState.isRunning is set, an error toast is shown and no stream is
            // requested, not even a network check.
            if (RecorderState.isRunning) {
                ToastUtils.showErrorToast(appstacks.message.R.style.Base_Widget_AppCompat_Toolbar_Button_Navigation);
                return;
            }
            startLiveWithNetworkCheck();
        } else if (v == settingsButton) {
            // Settings and tools each clear their dot both on screen and in DotState, so the dot
            // stays hidden when the screen is created again.
            settingsDot.setVisibility(View.GONE);
            DotState.clearSettingsDot();
            YoutubeLiveSettingActivity.start2(this);
            LiveStatistics.trackSettingsOpen("YouTube");
        } else if (v == closeButton) {
            onExitClicked();
        } else if (v == targetContainer) {
            LiveStatusDialog dialog = new LiveStatusDialog(this);
            dialog.setTitleRes(R.string.durec_live_status).setSelectedTarget(targetSelector.getSelectedTarget()).setListener(targetSelectListener);
            dialog.show();
            LiveStatistics.trackTargetOpen();
        } else if (v == categoryContainer) {
            CategoryDialog categoryDialog = new CategoryDialog(this);
            categoryDialog.setListener(categoryListener);
            categoryDialog.show();
            YoutubeAnalytics.trackCategoryClick("youtube");
        } else if (v == toolButton) {
            YoutubeLiveToolActivity.start(this);
            toolDot.setVisibility(View.GONE);
            DotState.clearToolDot();
            LiveGoalTracker.trackToolOpen();
        }
    }


    /**
     * The dot shows when DotState still flags it or when AuthStateChecker reports authorization;
     * it is enough for one of them to be true.
     */
    private boolean shouldShowSettingsDot() {
        return DotState.isSettingsDotShown() || AuthStateChecker.isAuthorized();
    }

    /**
     * A null intent leaves relogin as it was, and a missing extra reads as false.
     */
    private void readReLogin(Intent intent) {
        if (intent != null) {
            relogin = intent.getBooleanExtra("relogin", false);
            Logger.log("ytbcla", "reward reLogin:" + relogin);
        }
    }

    /** A guide bubble anchored to a view, shown only when {@link #shouldShow()} allows it. */
    abstract class GuideStep {
        /**
         * The view the bubble points at. GuideQueue also uses it to post the enqueue and checks
         * its visibility before showing the step.
         */
        View anchor;
        int textResId;

        GuideStep(View anchor, int textResId) {
            this.anchor = anchor;
            this.textResId = textResId;
        }

        /**
         * Builds one bubble below the anchor with the step's text and shows it on the shared
         * FloatingGuide. Some subclasses override this to record that the bubble appeared.
         */
        void show(FloatingGuide guide) {
            guide.setItem(new FloatingGuide.GuideItem.GuideItemBuilder()
                    .setText(getString(textResId))
                    .setGravity(Gravity.BOTTOM)
                    .setAnchor(anchor)
                    .build());
            guide.show();
        }

        /**
         * GuideQueue calls this only for steps whose anchor is visible. Several implementations
         * set a stored flag as a side effect, so once it returns true the guide counts as shown
         * for good.
         */
        abstract boolean shouldShow();
    }

    /** Shows queued guide bubbles one at a time, skipping steps whose anchor is not visible. */
    private class GuideQueue {
        List<GuideStep> pendingSteps;
        FloatingGuide guideHelper;

        /**
         * The dismiss listener chains to showNext, so closing one bubble brings up the next queued
         * step. Being cancelable lets the user close a bubble by touch.
         */
        GuideQueue(Context context) {
            pendingSteps = new ArrayList<>(10);
            guideHelper = new FloatingGuide(context);
            guideHelper.setCancelable(true);
            guideHelper.setDismissListener(guide -> {
                showNext();
            });
        }

        /**
         * Adds the step from a message posted to the anchor, so it joins the queue on the main
         * thread after the work already pending for that view. If no bubble is up, it tries to
         * show one at once.
         */
        void enqueue(GuideStep step) {
            step.anchor.post(() -> {
                pendingSteps.add(step);
                if (!guideHelper.isShowing()) {
                    showNext();
                }
            });
        }

        /**
         * Returns early if the activity is going away or a bubble is already up. While loading is
         * true, steps stay queued; setLoadingState(false) calls this again to resume.
         */
        void showNext() {
            if (isFinishing() || isDestroyed() || guideHelper.isShowing()) {
                return;
            }
            if (!loading && !pendingSteps.isEmpty()) {
                List<GuideStep> removeList = new ArrayList<>(pendingSteps.size());
                // Walks steps in enqueue order. Steps with an anchor that is not visible are
                // skipped and stay queued. Every visible step that is examined is removed, even
                // when shouldShow says no, and the walk stops at the first one shown. Example: for
                // [A hidden, B visible but refused, C visible and allowed, D], B and C are
                // removed, C is shown, and A and D remain.
                for (GuideStep step : pendingSteps) {
                    if (!(step.anchor.getVisibility() == View.VISIBLE)) {
                        continue;
                    }
                    removeList.add(step);
                    if (step.shouldShow()) {
                        step.show(guideHelper);
                        break;
                    }
                }
                // Removal waits until after the loop, because removing from a list while iterating
                // over it with for-each throws ConcurrentModificationException.
                pendingSteps.removeAll(removeList);
            }
        }

        /**
         * Clears the dismiss listener before dismissing, so this dismissal does not call showNext
         * during onDestroy.
         */
        void clear() {
            pendingSteps.clear();
            guideHelper.setDismissListener((FloatingGuide.DismissListener) null);
            guideHelper.dismiss();
        }
    }

    /**
     * Created in onCreate before showToolGuide and the VIP code enqueue anything.
     */
    private GuideQueue guideQueue;
    /**
     * Controller listener. The auth, reauth, notice and dismiss paths clear the failure state. The
     * failure paths store a message, toast it and set startFailed, and that message later appears
     * in the status line through onSessionEnd.
     */
    private YoutubeLiveController.Listener liveCallbackListener = new YoutubeLiveController.Listener() {

        @Override
        public void onBlocked(String msg) {
            // A blocked start opens authorization instead of recording a failure, so startFailed
            // and errorMessage keep their values.
            YoutubeAuthHelper.openAuth(YoutubeCreateLiveActivity.this);
            YoutubeAnalytics.trackAuthBlocked();
        }

        @Override
        public void onAuthIntent(Intent intent) {
            // "live_stream_create" is one of the "from" values that authReceiver accepts when it
            // restarts the stream after a successful authorization.
            YoutubeAuthorizationActivity.launch(YoutubeCreateLiveActivity.this, intent, "live_stream_create");
            errorMessage = null;
            startFailed = false;
        }

        @Override
        public void onReauthRequired() {
            YoutubeAuthHelper.resetAuth(YoutubeCreateLiveActivity.this);
            errorMessage = null;
            startFailed = false;
        }

        @Override
        public void onNoticeShown() {
            errorMessage = null;
            ToastUtils.showToast(R.string.durec_live_enabled__by_youtube_reason);
            startFailed = false;
        }

        @Override
        public void onDismissed() {
            ToastUtils.showToast(appstacks.message.R.style.Base_Widget_AppCompat_DrawerArrowToggle_Common);
            errorMessage = null;
            startFailed = false;
        }

        @Override
        public void onStartFailed() {
            // Besides recording the failure, it resets goal tracking. If a restart was pending, it
            // clears that flag and restores the goal afterward, so the restore runs after the
            // reset.
            errorMessage = getString(R.string.durec_failed_to_connect_youtube);
            YoutubeAuthHelper.notifyFailed(YoutubeCreateLiveActivity.this);
            LiveGoalTracker.resetGoal();
            if (LiveConfig.isRestartPending()) {
                LiveConfig.setRestartPending(false);
                LiveGoalTracker.restoreGoal();
            }
            ToastUtils.showErrorToast(errorMessage);
            Logger.log("ytbcla", "failed to live start");
            startFailed = true;
        }

        @Override
        public void onStartFailedWithMessage(String errorMsg) {
            // A null or empty message is replaced with the generic connection-failure text, so the
            // toast and the later status are never blank.
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = getString(R.string.durec_failed_to_connect_youtube);
            }
            errorMessage = errorMsg;
            ToastUtils.showErrorToast(errorMessage);
            startFailed = true;
        }

        @Override
        public void onAuthFailed() {
            errorMessage = getString(R.string.durec_failed_to_connect_youtube);
            ToastUtils.showToast(errorMessage);
            startFailed = true;
        }

        @Override
        public void onAuthFailedWithMessage(String ytbErrorMsg) {
            if (!TextUtils.isEmpty(ytbErrorMsg)) {
            } else {
                ytbErrorMsg = getString(R.string.durec_failed_to_connect_youtube);
            }
            errorMessage = ytbErrorMsg;
            ToastUtils.showErrorToast(errorMessage);
            startFailed = true;
        }

        @Override
        public void onLiveDisabled() {
            errorMessage = getString(R.string.durec_live_enabled__by_youtube_reason);
            ToastUtils.showToast(errorMessage);
            Logger.log("ytbcla", "failed to live start");
            startFailed = true;
        }

        @Override
        public void onError(String errorMsg) {
            // Only null is replaced here. An empty string is kept, and onSessionEnd then shows a
            // blank status.
            if (errorMsg == null) {
                errorMsg = getString(R.string.durec_failed_to_connect_youtube);
            }
            errorMessage = errorMsg;
            ToastUtils.showErrorToast(errorMessage);
            Logger.log("ytbcla", "failed to live start");
            startFailed = true;
        }
    };

    /**
     * The loader is created once, with the URL from LiveConfig, and reused; it runs from onCreate
     * and again on relogin. The stored login state is cleared first whenever BdussLoginManager
     * reports a login. The result arrives in videoCategoryListener.
     */
    private void loadCategories() {
        if (categoryLoader == null) {
            String url = LiveConfig.getCategoryUrl();
            categoryLoader = new CategoryLoader(videoCategoryListener, url);
        }
        if (BdussLoginManager.isLoggedIn()) {
            LiveConfig.clearLoginState();
        }
        categoryLoader.load();
    }

    /**
     * onSessionEnd shows the message stored by the error listener below, so those error callbacks
     * must run before this one.
     */
    LiveCallbacks.LiveSessionCallback liveStateListener = new LiveCallbacks.LiveSessionCallback() {
        // Leaves the loading state and shows the connected text; startFailed is whatever
        // onSessionStart set.
        @Override
        public void onSessionConnected() {
            Logger.log("ytbcla", "live start");
            setLoadingState(false, getString(R.string.durec_success_to_connected_youtube));
        }

        @Override
        public void onSessionStop() {

        }

        @Override
        public void onSessionEnd() {
            // Leaves the loading state. The status shows whatever errorMessage holds at this
            // point, which is blank when no failure was recorded.
            setLoadingState(false, errorMessage);
        }

        @Override
        public void onSessionStart() {
            // Clears the failure state at session start, so a later setLoadingState(false) uses
            // the normal start label unless a new failure arrives.
            startFailed = false;
            errorMessage = null;
        }
    };

    /**
     * These callbacks only record state; no toast is shown and no view changes until onSessionEnd.
     * onConnectError sets startFailed but keeps the earlier errorMessage, which may be null.
     */
    LiveCallbacks.LiveStartCallback liveErrorListener = new LiveCallbacks.LiveStartCallback() {
        @Override
        public void onLiveError(LiveErrorInfo error, String additionalParam) {
        }

        @Override
        public void onNoPermission() {
            startFailed = true;
            errorMessage = getString(R.string.durec_no_permission_tip);
        }

        @Override
        public void onConnectFailed() {
            Logger.log("ytbcla", "onConnectServerFailed");
            startFailed = true;
            errorMessage = getString(R.string.durec_failed_to_connect_youtube);
        }

        @Override
        public void onConnectError(Exception e) {
            startFailed = true;
            LiveStatistics.reportFailure("media");
        }

        // Saves the raw typed title and description, not the hint or the suffixed text, so
        // restoreStreamName and restoreStreamDesc refill the form on the next visit. The screen
        // then closes.
        @Override
        public void onLiveCreated() {
            String title = streamNameEdit.getText().toString();
            String desc = streamDescEdit.getText().toString();
            YoutubeAccountManager.getInstance().saveTitle(title);
            YoutubeAccountManager.getInstance().saveDescription(desc);
            finish();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The relogin extra is read before the views are set up. guideQueue must exist before
        // showToolGuide, and vipIndicator and vipHost must be found before onResume calls
        // registerVipReceiver.
        super.onCreate(savedInstanceState);
        readReLogin(getIntent());
        setContentView(R.layout.durec_youtube_create_live_layout);
        guideQueue = new GuideQueue(this);
        // The platform instance and the controller come from LiveManager and are cast to their
        // YouTube types; any other type throws ClassCastException.
        streamManager = (YoutubeStreamManager) LiveManager.getPlatformInstance(LiveManager.LivePlatform.YOUTUBE);
        liveController = (YoutubeLiveController) LiveManager.getController();
        targetSelector = new TargetSelector(this);
        streamNameEdit = (EditText) findViewById(R.id.live_stream_name);
        streamDescEdit = (EditText) findViewById(R.id.live_stream_desc);
        accountPhotoLayout = (FrameLayout) findViewById(R.id.live_account_photo_layout);
        accountPhoto = (ImageView) findViewById(R.id.live_account_photo);
        startButton = (TextView) findViewById(R.id.live_start_button);
        settingsButton = findViewById(R.id.live_settings);
        settingsDot = findViewById(R.id.live_settings_dot);
        toolButton = findViewById(R.id.live_tool);
        toolDot = findViewById(R.id.live_tool_dot);
        closeButton = findViewById(R.id.live_close);
        statusText = (TextView) findViewById(R.id.live_stream_status);
        loadingView = findViewById(R.id.loading_view);
        loadingUi = findViewById(R.id.loading_ui);
        targetContainer = findViewById(R.id.live_stream_target_container);
        targetText = (TextView) findViewById(R.id.live_stream_target);
        categoryContainer = findViewById(R.id.live_stream_category_container);
        categoryText = (TextView) findViewById(R.id.live_stream_category);
        syncTip = (TextView) findViewById(R.id.live_stream_sync_tip);

        // Both dots start from their stored state, so a dot cleared earlier stays hidden.
        settingsDot.setVisibility(shouldShowSettingsDot() ? View.VISIBLE : View.GONE);
        toolDot.setVisibility(DotState.isToolDotShown() ? View.VISIBLE : View.GONE);
        targetText.setText(YoutubeLiveStatusUtils.formatTargetName(this, targetSelector.getSelectedTarget()));

        // Restores the saved category. With none saved, the label shows the choose-category text
        // and updateTitleHint uses the app-only hint.
        selectedCategory = YoutubeAccountManager.getInstance().getSelectedChannel();
        categoryText.setText(selectedCategory == null ? getString(R.string.durec_live_choose_category)
                : selectedCategory.name);

        startButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        toolButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        targetContainer.setOnClickListener(this);
        categoryContainer.setOnClickListener(this);

        // The saved text is restored before the watchers are attached, so restoring does not
        // trigger stripping or count as an edit.
        restoreStreamName();
        updateTitleHint();
        restoreStreamDesc();
        streamNameEdit.setOnClickListener(this);
        // Removes '<' and '>' while the user types. When something was removed, it shows a toast,
        // puts back the cleaned text and moves the cursor to the end. setText calls onTextChanged
        // again, but that pass finds nothing to strip, so it stops after one level.
        streamNameEdit.addTextChangedListener(new TextWatcher() {
            private boolean reported = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @SuppressLint("StringFormatInvalid")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "Hi <b>" turns the field into "Hi b".
                String result = stripAngleBrackets(s.toString());
                if (!TextUtils.equals(result, s.toString())) {
                    ToastUtils.showErrorToast(getString(R.string.durec_rename_video_dialog_illegal_tip, "< >"));
                    streamNameEdit.setText(result);
                    streamNameEdit.setSelection(streamNameEdit.length());
                }
                // The title-edit statistic is logged only once per activity instance, on the first
                // change.
                if (!reported) {
                    reported = true;
                    LiveStatistics.trackTitleEdit("YouTube");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Must be set before maxDescriptionLength runs below, because the length limit depends on
        // the suffix.
        String now = DateUtils.getDateString();
        titleSuffix = getString(R.string.durec_live_title_suffix,
                getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored), now);
        // Below API 23 the description field is hidden, but restoreStreamDesc has already filled
        // it, so getStreamDescription still sends the restored text plus the suffix.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            streamDescEdit.setVisibility(View.GONE);
        } else {
            // Reserves space for "\n\n" plus the suffix within 5000 characters. Example: a
            // 40-character suffix leaves 5000 - 42 = 4958 characters for typing.
            int len = maxDescriptionLength();
            streamDescEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
            // Same stripping as the title watcher; its one-time statistic records description
            // edits.
            streamDescEdit.addTextChangedListener(new TextWatcher() {
                private boolean reported = false;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @SuppressLint("StringFormatInvalid")
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String result = stripAngleBrackets(s.toString());
                    if (!TextUtils.equals(result, s.toString())) {
                        ToastUtils.showErrorToast(getString(R.string.durec_rename_video_dialog_illegal_tip, "< >"));
                        streamDescEdit.setText(result);
                        streamDescEdit.setSelection(streamDescEdit.length());
                    }
                    if (!reported) {
                        reported = true;
                        LiveStatistics.trackDescEdit("YouTube");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            streamDescEdit.setHint(R.string.durec_ytb_live_description);
        }

        // Registered once here and unregistered in onDestroy, so logout and auth broadcasts are
        // received even while the screen is stopped.
        registerLiveReceiver();
        vipIndicator = findViewById(R.id.live_vip_indicator);
        // Tapping the VIP indicator only logs the "verified" status.
        vipIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveStatistics.trackVipStatus("verified");
            }
        });
        vipHost = findViewById(R.id.live_vip_host);
        // Records the tap first. If categories are still loading, it shows the overlay, which
        // videoCategoryListener hides later, and does not open the VIP flow; otherwise requestVip
        // runs at once. The null check matters only before loadCategories has created the loader.
        vipHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveConfig.markVipHostClicked();
                if (categoryLoader == null) {
                    return;
                }
                if (categoryLoader.isLoading()) {
                    loadingUi.setVisibility(View.VISIBLE);
                } else {
                    requestVip();
                }
            }
        });
        showSyncTip();
        loadCategories();
        showToolGuide();
        loadAccountPhoto();

    }

    private View vipIndicator;
    private View vipHost;

    /**
     * Users who are already VIP only get a toast. Others have their status logged, then go to the
     * request screen when LiveConfig allows a request, or to the guide screen otherwise.
     */
    private void requestVip() {
        if (LiveConfig.isVip()) {
            ToastUtils.showToast(R.string.durec_vip_gained);
            return;
        }
        reportVipStatus(LiveConfig.getVipStatus());
        if (LiveConfig.canRequestVip()) {
            RequestVipActivity.start(this);
        } else {
            RequestVipGuideActivity.startForApply(this);
        }
    }

    /**
     * Maps the codes 2, 3 and 4 to their labels. Every other value, including the 1 that the VIP
     * receiver uses as its default, is logged as "initial".
     */
    private void reportVipStatus(int status) {
        String s;
        switch (status) {
            case 2:
                s = "inReview";
                break;
            case 3:
                s = "verified";
                break;
            case 4:
                s = "rejected";
                break;
            default:
                s = "initial";
                break;
        }
        LiveStatistics.trackVipStatus(s);
    }

    /**
     * The start button's visibility acts as the idle signal. Visible means not loading, so the
     * screen closes; hidden means a start is in progress, so the stream is stopped and the screen
     * stays. The back key uses the same path.
     */
    private void onExitClicked() {
        LiveStatistics.trackExit("YouTube", !liveController.isStreaming());
        if (startButton.getVisibility() == View.VISIBLE) {
            finish();
        } else {
            liveController.stopStream();
        }
    }

    /**
     * Shown only when both the rush flag and sync are enabled. The app name inside the message
     * becomes a clickable link, located by the first indexOf match. The link opens the app if it
     * is installed and otherwise offers a download dialog.
     */
    private void showSyncTip() {
        if (AppConfig.rushEnabled && SyncHelper.isSyncEnabled()) {
            syncTip.setVisibility(View.VISIBLE);
            String rushName = getString(R.string.rush_gaming_app_name);
            String msg = getString(R.string.durec_livestream_sync_tip, rushName);
            SpannableString spannable = new SpannableString(msg);
            int nameStart = msg.indexOf(rushName);
            int nameEnd = nameStart + rushName.length();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (PackageUtils.isInstalled(YoutubeCreateLiveActivity.this, "tv.live.gaming.rush")) {
                        PackageUtils.openApp(YoutubeCreateLiveActivity.this, "tv.live.gaming.rush");
                    } else {
                        String rushName2 = getString(R.string.rush_gaming_app_name);
                        String downloadMsg = getString(R.string.durec_rush_gaming_download_dialog_msg, rushName2, rushName2);
                        new WithdrawDialog(YoutubeCreateLiveActivity.this).setMessage(downloadMsg).setPackage("tv.live.gaming.rush", "YoutubeCreateLive").show();
                    }
                    YoutubeAnalytics.trackSyncTipClicked();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws the link underlined and without a shadow.
                    ds.setUnderlineText(true);
                    ds.clearShadowLayer();
                }
            }, nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            syncTip.setText(spannable);
            // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the link
            // would not respond.
            syncTip.setMovementMethod(LinkMovementMethod.getInstance());
            syncTip.setHighlightColor(getResources().getColor(com.rx2androidnetworking.R.drawable.notification_bg));
            YoutubeAnalytics.trackSyncTipShown();
        } else {
            syncTip.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the cursor after the restored title. The saved title must not be null, because its
     * length() is called.
     */
    private void restoreStreamName() {
        String name = YoutubeAccountManager.getInstance().getSavedTitle();
        streamNameEdit.setText(name);
        streamNameEdit.setSelection(name.length());
    }

    private void restoreStreamDesc() {
        String desc = YoutubeAccountManager.getInstance().getSavedDescription();
        streamDescEdit.setText(desc);
    }

    /**
     * The hint matters beyond display, because getStreamTitle uses it as the title when the field
     * is empty. No category and the default category both give the app-only hint; any other
     * category puts its name in the hint.
     */
    private void updateTitleHint() {
        if (selectedCategory == null) {
            streamNameEdit.setHint(getString(R.string.durec_live_with_app,
                    getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
        } else if (YoutubeCategoryUtils.isDefaultCategory(selectedCategory.code)) {
            streamNameEdit.setHint(getString(R.string.durec_live_with_app,
                    getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
            streamNameEdit.requestLayout();
        } else {
            streamNameEdit.setHint(getString(R.string.durec_youtube_live_title_with_game_category_default, selectedCategory.name,
                    getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
            streamNameEdit.requestLayout();
        }
    }

    /**
     * Uses only the first login info that the view model emits. Null info shows the default icon;
     * otherwise the photo is loaded circle-cropped, with the default icon as placeholder and on
     * error.
     */
    private void loadAccountPhoto() {
        ViewModelProviders.of(this, new LoginInfoViewModel.LoginInfoViewModelFactory(AccountHelper.getRepository(this)))
                .get(LoginInfoViewModel.class).observeFirst(this, info -> {
                    if (info != null) {
                        ImageLoader.with(YoutubeCreateLiveActivity.this).load(info.getPhotoUrl()).
                                circleCrop().placeholder(R.drawable.durec_live_default_icon_big).error(
                                R.drawable.durec_live_default_icon_big).into(accountPhoto);
                    } else {
                        accountPhoto.setImageResource(R.drawable.durec_live_default_icon_big);
                    }
                });


    }

    /**
     * Runs after categories load successfully and shows the dialog only when both the moderator
     * flag and the reauthorize flag are set. Confirming tries to add the moderator asynchronously;
     * declining, or a failed add, records the failure and shows the failure toast.
     */
    private void showReauthorizeDialog() {
        boolean isModerator = LiveConfig.isModerator();
        boolean needReAuth = LiveConfig.needsReauthorize();
        if (isModerator && needReAuth) {
            View content = LayoutInflater.from(this).inflate(android.support.v7.appcompat.R.id.custom, null);
            ImageView img = (ImageView) content.findViewById(R.id.emoji_icon);
            img.setImageResource(R.drawable.durec_share_guide_dialog_img);
            View title = content.findViewById(R.id.emoji_title);
            title.setVisibility(View.GONE);
            TextView desc = (TextView) content.findViewById(R.id.emoji_message);
            String robotName = getResources().getString(R.string.durec_message_robot_name);
            desc.setText(getResources().getString(R.string.durec_message_robot_re_authorize_message, robotName));
            new CustomDialog.DialogBuilder(this)
                    .setTitle((String) null)
                    .setView(content)
                    .setCancelable(true)
                    .setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse, (DialogInterface.OnClickListener) (di, which) -> {
                        di.dismiss();
                        ModeratorHelper.addModerator(new ModeratorHelper.ModeratorCallback() {
                            @Override
                            public void onSuccess(String channels) {
                                Logger.log("ytbcla", "add moderator success!");
                                LiveConfig.setModeratorAdded(false);
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                Logger.log("ytbcla", "add moderator failed!");
                                LiveConfig.setModeratorFailed(false);
                                ToastUtils.showToast(R.string.durec_message_robot_re_authorize_fail);
                            }
                        });
                    })
                    .setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, (DialogInterface.OnClickListener) (di, which) -> {
                        LiveConfig.setModeratorFailed(false);
                        ToastUtils.showToast(R.string.durec_message_robot_re_authorize_fail);
                        di.dismiss();
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Shown at most once: the first time shouldShow runs it sets the stored flag, and later calls
     * return false.
     */
    private void showToolGuide() {
        guideQueue.enqueue(new GuideStep(toolButton, R.string.durec_live_tools_guidance) {
            @Override
            boolean shouldShow() {
                if (LiveConfig.isGuideShown()) {
                    return false;
                } else {
                    LiveConfig.markGuideShown();
                    return true;
                }
            }
        });
    }

    /**
     * Called from registerVipReceiver on each resume and from the VIP receiver, so these steps can
     * be queued many times; their shouldShow checks decide whether a bubble actually appears.
     */
    private void showVipGuides() {
        showVipEmbedGuide();
        showVipHostGuide();
    }

    private void showVipEmbedGuide() {
        guideQueue.enqueue(new GuideStep(vipHost, R.string.durec_vip_live_embed_error) {
            @Override
            void show(FloatingGuide guide) {
                super.show(guide);
                Logger.debug("ytbcla", "request vip LiveEmbed showed");
                LiveConfig.setEmbedGuideShown(true);
            }

            @Override
            boolean shouldShow() {
                // Allowed only when the VIP status is 2, which reportVipStatus logs as "inReview",
                // embedding is not enabled, and the embed error has not been shown.
                boolean inReview = LiveConfig.getVipStatus() == 2;
                boolean enabled = LiveConfig.isEmbedGuideEnabled();
                boolean shown = LiveConfig.isEmbedErrorShown();
                return inReview && !enabled && !shown;
            }
        });
    }

    private void showVipHostGuide() {
        guideQueue.enqueue(new GuideStep(vipHost, appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse) {
            @Override
            boolean shouldShow() {
                // The once-only flag is set before canShowVipGuide is checked, so a refusal still
                // uses up the single chance.
                if (LiveConfig.isVipGuideShown()) {
                    return false;
                }
                LiveConfig.markVipGuideShown();
                if (!LiveConfig.canShowVipGuide()) {
                    return false;
                }
                Logger.debug("ytbcla", "request vip Guide showed");
                return true;
            }
        });
    }

    /**
     * Queued by the VIP receiver when the status moves from 2 to 4; the stored flag limits it to
     * one showing.
     */
    private void showVipHostGuideAfterLive() {
        guideQueue.enqueue(new GuideStep(vipHost, appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Title) {
            @Override
            boolean shouldShow() {
                if (LiveConfig.isPrimaryGuideShown()) {
                    return false;
                } else {
                    LiveConfig.setPrimaryGuideShown(true);
                }
                return true;
            }
        });
    }

    /**
     * Queued when VIP status is reached or already held; the stored flag limits it to one showing.
     */
    private void showVipIndicatorGuide() {
        guideQueue.enqueue(new GuideStep(vipIndicator, appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse) {
            @Override
            boolean shouldShow() {
                if (LiveConfig.isIndicatorGuideShown()) {
                    return false;
                } else {
                    LiveConfig.markIndicatorGuideShown();
                }
                return true;
            }
        });
    }

    /**
     * Removes every '<' and '>' from the string. Example: "<a>b" becomes "ab". The pattern is
     * compiled again on each call.
     */
    public static String stripAngleBrackets(String name) {
        final Pattern pattern = Pattern.compile("[<>]");
        return pattern.matcher(name).replaceAll("");
    }

    private int maxDescriptionLength() {
        // Subtracts the two separator characters plus the suffix length from 5000.
        return 5000 - ("\n\n" + titleSuffix).length();
    }

    /**
     * Checks run in order: with no connection, a toast is shown and nothing starts; network type 4
     * opens a confirmation dialog, whose confirm button calls startLive; any other type starts at
     * once.
     */
    private void startLiveWithNetworkCheck() {
        boolean connected = NetworkUtils.isConnected(this, false);
        if (!connected) {
            ToastUtils.showErrorToast(R.string.durec_failed_to_stream_live_with_no_network);
            return;
        }
        int type = NetworkUtils.getNetworkType(this);
        if (type == 4) {
            showMobileNetworkDialog(this);
            LiveStatistics.trackNetworkDialog("YouTube");
            return;
        }
        startLive();
    }

    /**
     * Confirming starts the live and logs the confirmation; cancelling only dismisses the dialog
     * and logs the cancel. The dialog can also be dismissed without choosing.
     */
    private void showMobileNetworkDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(android.support.v7.appcompat.R.id.custom, null);
        View title = view.findViewById(R.id.emoji_title);
        title.setVisibility(View.GONE);
        ImageView icon = (ImageView) view.findViewById(R.id.emoji_icon);
        icon.setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        TextView desc = (TextView) view.findViewById(R.id.emoji_message);
        desc.setText(R.string.durec_use_mobile_network_with_live_stream);
        new CustomDialog.DialogBuilder(context).setView(view).setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLive();
                        dialog.dismiss();
                        LiveStatistics.trackNetworkConfirm("YouTube");
                    }
                }).setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LiveStatistics.trackNetworkCancel("YouTube");
            }
        }).setCancelable(true).show();
    }

    /**
     * Does nothing when YouTube is not the enabled platform. A configured share link is shared
     * before the start. startFailed is cleared before entering the loading state so that the idle
     * label is correct later, unless a new failure arrives.
     */
    private void startLive() {
        if (!isYoutubePlatform()) {
            return;
        }
        String shareLink = LiveConfig.getShareLink();
        if (!TextUtils.isEmpty(shareLink)) {
            LinkSharer.getInstance().share(shareLink, null);
        }
        final String title = getStreamTitle();
        final String description = getStreamDescription();
        Logger.log("ytbcla", "Start live:" + title + " \n desc:" + description);
        startFailed = false;
        setLoadingState(true, getString(appstacks.message.demo.R.style.Theme_IAPTheme));
        streamManager.setTitle(title);
        streamManager.setDescription(description);
        // Resolution and latency come from the saved account preferences and are applied just
        // before startStream.
        String resolution = YoutubeAccountManager.getInstance().getResolution();
        Logger.log("ytbcla", "resolution:" + resolution);
        streamManager.setResolution(resolution);
        String latency = YoutubeAccountManager.getInstance().getLatencyPreference();
        Logger.log("ytbcla", "latency preference:" + latency);
        streamManager.setLatencyPreference(latency);
        // The channel id is set only when a category is selected; otherwise the stream manager
        // keeps whatever it already holds.
        if (selectedCategory != null) {
            streamManager.setChannelId(selectedCategory.id);
        }
        liveController.startStream();
    }

    private String getStreamTitle() {
        // Uses the trimmed text, or the hint when that is empty. Example: "  " gives the hint text
        // as the title.
        String title = streamNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            title = streamNameEdit.getHint().toString();
        }
        return title;
    }

    /**
     * Builds the description in this order: the typed text, then the extra tag when it is enabled,
     * then the suffix, joined by blank lines. Example: "Hi" with the tag enabled gives
     * "Hi\n\nTAG\n\nSUFFIX"; empty text with the tag disabled gives just the suffix.
     */
    private String getStreamDescription() {
        String desc = streamDescEdit.getText().toString();
        boolean extraTagEnabled = LiveConfig.isExtraTagEnabled();
        String tag = getString(appstacks.message.R.style.Base_Widget_AppCompat_AutoCompleteTextView, LiveConfig.getExtraTag());
        if (extraTagEnabled) {
            if (TextUtils.isEmpty(desc)) {
                desc = tag;
            } else {
                desc = desc + "\n\n" + tag;
            }
        }
        if (TextUtils.isEmpty(desc)) {
            desc = titleSuffix;
        } else {
            desc = desc + "\n\n" + titleSuffix;
        }
        return desc;
    }

    /**
     * Entering loading hides the controls, disables the inputs and starts the spinner. Leaving it
     * restores them, shows vipHost only to non-VIP users, stops the spinner and resumes queued
     * guides.
     */
    private void setLoadingState(boolean isLoading, String statusMsg) {
        loading = isLoading;
        if (isLoading) {
            settingsButton.setVisibility(View.INVISIBLE);
            toolButton.setVisibility(View.INVISIBLE);
            vipHost.setVisibility(View.INVISIBLE);
            startButton.setVisibility(View.INVISIBLE);
            statusText.setVisibility(View.VISIBLE);
            streamNameEdit.setEnabled(false);
            streamDescEdit.setEnabled(false);
            targetContainer.setEnabled(false);
            categoryContainer.setEnabled(false);
            startLoadingAnimation();
        } else {
            startButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
            toolButton.setVisibility(View.VISIBLE);
            boolean vip = LiveConfig.isVip();
            vipHost.setVisibility(vip ? View.GONE : View.VISIBLE);
            streamNameEdit.setEnabled(true);
            streamDescEdit.setEnabled(true);
            targetContainer.setEnabled(true);
            categoryContainer.setEnabled(true);
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
            guideQueue.showNext();
        }
        if (!TextUtils.isEmpty(statusMsg)) {
            statusText.setText(statusMsg);
        } else {
            statusText.setText(""); // always set an "empty" string when statusMsg is null or empty
        }
        // The label depends on startFailed. It is applied only while the start button is shown,
        // which requires the button and its ancestors to be visible and attached, so during
        // loading the label stays as it was.
        int id = startFailed ? appstacks.message.R.style.TextAppearance_AppCompat_Widget_TextView_SpinnerItem
                : appstacks.message.R.style.Theme_AppCompat_DayNight_DarkActionBar;
        if (startButton.isShown()) {
            startButton.setText(id);
        }
    }

    public void startLoadingAnimation() {
        // Rotates the view counterclockwise around its centre, one turn per 500 ms, repeating
        // forever at constant speed. Clearing first stops an earlier animation from staying
        // attached.
        RotateAnimation animation = new RotateAnimation(0f, -360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setRepeatCount(RotateAnimation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        loadingView.clearAnimation();
        loadingView.startAnimation(animation);
        loadingView.setVisibility(View.VISIBLE);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readReLogin(intent);
        if (relogin) {
            loadCategories();
            streamNameEdit.setText("");
            streamDescEdit.setText("");
            statusText.setText("");
            startButton.setText(appstacks.message.R.style.Theme_AppCompat_DayNight_DarkActionBar);
            targetText.setText(YoutubeLiveStatusUtils.formatTargetName(this, targetSelector.getSelectedTarget()));
            selectedCategory = YoutubeAccountManager.getInstance().getSelectedChannel();
            categoryText.setText(selectedCategory == null ? getString(R.string.durec_live_search_category)
                    : selectedCategory.name);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        liveController.addListener(liveCallbackListener);
        liveController.addListener(liveStateListener);
        liveController.addListener(liveErrorListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerVipReceiver();
        if (!isYoutubePlatform()) {
            Logger.log("ytbcla", "Current platform is not youtube, quit!");
            finish();
        }
        showRobotAvailableToast();
    }

    /**
     * A one-time toast: the pending flag is cleared as soon as the toast is shown.
     */
    private void showRobotAvailableToast() {
        if (LiveConfig.isRobotAvailableToastPending()) {
            ToastUtils.showToast(R.string.durec_robot_available_toast);
            LiveConfig.setRobotAvailableToastPending(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterVipReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLiveReceiver();
        liveController.removeListener(liveCallbackListener);
        liveController.removeListener(liveStateListener);
        liveController.removeListener(liveErrorListener);
        if (guideQueue != null) {
            guideQueue.clear();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (liveController != null && !liveController.isRunning()) {
            LiveManager.releaseLive(this);
        }
    }

    private void registerLiveReceiver() {
        // Listens for local broadcasts within the app for logout and auth results.
        IntentFilter filter = new IntentFilter();
        filter.addAction("LIVE_LOGOUT");
        filter.addAction("LIVE_AUTH");
        LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, filter);
    }

    private void unregisterLiveReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
    }

    /**
     * Logout closes the screen. An auth result from the create screen or the avatar manager either
     * restarts the stream with fresh title and description, or, on failure, shows a toast and
     * leaves loading with a blank status. getStreamTitle falls back to the hint, so the title is
     * empty only when the hint is empty too.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("LIVE_LOGOUT".equals(action)) {
                finish();
            } else if (TextUtils.equals(action, "LIVE_AUTH")) {
                String from = intent.getStringExtra("from");
                Logger.log("ytbcla", "action_live_auth:" + from);
                if (TextUtils.equals(from, "live_stream_create") || TextUtils.equals(from, "avatar_manager")) {
                    boolean result = intent.getBooleanExtra("auth_result", false);
                    Logger.log("ytbcla", "LiveStreamManager, action_live_auth:" + result);
                    if (result) {
                        String title = getStreamTitle();
                        String desc = getStreamDescription();
                        if (streamManager == null) {
                            return;
                        }
                        streamManager.setTitle(title);
                        streamManager.setDescription(desc);
                        if (!TextUtils.isEmpty(title) && liveController != null) {
                            liveController.startStream();
                        }
                    } else {
                        Logger.log("ytbcla", "onLiveAuthFailed");
                        String appName = getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored);
                        ToastUtils.showToast(getString(R.string.durec_obtail_permission_prompt, appName, appName));
                        startFailed = false;
                        setLoadingState(false, null);
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        onExitClicked();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                startFailed = false;
                setLoadingState(false, null);
                LiveStatistics.trackActivityResult();
            }
        }
    }

    /**
     * Status extras default to 1. A change from 2 to 4 queues the after-live guide, and status 3
     * queues the indicator guide. vipHost is left alone while loading. The indicator visibility
     * set last comes from isVip and overrides the VISIBLE set for status 3.
     */
    private BroadcastReceiver vipStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra("status", 1);
            int oldStatus = intent.getIntExtra("status_old", 1);
            if (oldStatus == 2 && status == 4) {
                showVipHostGuideAfterLive();
            } else if (status == 3) {
                vipIndicator.setVisibility(View.VISIBLE);
                showVipIndicatorGuide();
            }
            boolean vip = LiveConfig.isVip();
            if (!loading) {
                vipHost.setVisibility(vip ? View.GONE : View.VISIBLE);
            }
            showVipGuides();
            vipIndicator.setVisibility(vip ? View.VISIBLE : View.GONE);
        }
    };

    private void registerVipReceiver() {
        // Applies the current VIP state as soon as it registers, because broadcasts sent while the
        // screen was stopped were missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(vipStatusReceiver,
                new IntentFilter("com.dravelor.recorder.audio.videoeditor.action.VIP_REQUEST_STATUS_CHANGED"));
        boolean vip = LiveConfig.isVip();
        if (!loading) {
            vipHost.setVisibility(vip ? View.GONE : View.VISIBLE);
        }
        showVipGuides();
        vipIndicator.setVisibility(vip ? View.VISIBLE : View.GONE);
        if (vip) {
            showVipIndicatorGuide();
        }
    }

    private void unregisterVipReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(vipStatusReceiver);
    }

    @Override
    protected String getPlatform() {
        return "youtube";
    }

    @Override
    public String getPageName() {
        return "create live";
    }
}
