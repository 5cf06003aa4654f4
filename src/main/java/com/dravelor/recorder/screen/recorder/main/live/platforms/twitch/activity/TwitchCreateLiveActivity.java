/*
 * Screen where a signed-in Twitch user names a stream, picks a category and starts or stops a
 * broadcast. onCreate loads the saved stream name and encoded category from TwitchAccountManager,
 * copies them into the shared TwitchLiveConfig, and binds widgets to TwitchViewModel observers.
 * The start button checks recorder state and network before startLive passes the name to the
 * config and asks TwitchLiveManager to start. Callbacks registered in onStart and removed in
 * onDestroy turn manager events into view-model updates, and keep failure details in hasError and
 * errorMessage for onSessionEnd to show. finish also leaves live mode when no broadcast is
 * running.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.account.AccountHelper;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountInfo;
import com.dravelor.recorder.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.dravelor.recorder.screen.recorder.main.account.viewmodel.LoginInfoViewModel;
import com.dravelor.recorder.screen.recorder.main.analytics.AnalyticsTracker;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager.LivePlatform;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.main.live.common.core.error.LiveErrorInfo;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks.LiveSessionCallback;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks.LiveStartCallback;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.model.GameInfo;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.config.TwitchLiveConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.manager.TwitchLiveManager;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.manager.TwitchLiveManager.LiveListener;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.category.CategoryPicker;
import com.dravelor.recorder.screen.recorder.main.live.platforms.twitch.storage.GameInfoMapper;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog.DialogBuilder;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;

/**
 * One onClick handles four widgets by view id: start, settings, close and the category row.
 */
public class TwitchCreateLiveActivity extends BaseActivity implements View.OnClickListener {

    private TwitchLiveConfig liveController;
    private TwitchLiveManager liveManager;
    private TwitchViewModel viewModel;
    private EditText streamNameInput;
    private ImageView accountPhoto;
    /**
     * Length of the stream name after the previous edit, compared with the new length to spot a
     * change from empty to non-empty.
     */
    private int lastTextLength = 0;

    /**
     * Closes the screen when a local "LIVE_LOGOUT" broadcast arrives; registered near the end of
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("LIVE_LOGOUT".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * NEW_TASK lets a non-activity context start the screen, and FLAG_UPDATE_CURRENT reuses any
     * pending intent with the same request code. A cancelled pending intent is swallowed, so
     * callers never see an error.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, TwitchCreateLiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
        } catch (PendingIntent.CanceledException e) {
            // ignore
        }
    }

    /**
     * Guards both startLive and onResume, so the screen acts only while Twitch is the current
     * platform.
     */
    private static boolean isTwitchSelected() {
        return LiveManager.isCurrentPlatform(LivePlatform.TWITCH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a stored user id the screen closes before the layout and manager are set up,
        // which is why onDestroy and finish null-check liveManager.
        if (TextUtils.isEmpty(TwitchAccountInfo.getUserId())) {
            finish();
            return;
        }

        setContentView(R.layout.durec_twitch_create_live_layout);
        liveController = (TwitchLiveConfig) LiveManager.getLiveConfig(LivePlatform.TWITCH);
        liveController.setUserId(TwitchAccountInfo.getUserId());
        // Precondition: the current live manager must be a TwitchLiveManager, otherwise this cast
        // throws ClassCastException.
        liveManager = (TwitchLiveManager) LiveManager.getLiveManager();

        streamNameInput = findViewById(R.id.live_stream_name);
        accountPhoto = findViewById(R.id.live_account_photo);
        TextView startButton = findViewById(R.id.live_start_button);
        final View settingsButton = findViewById(R.id.live_settings);
        final View closeButton = findViewById(R.id.live_close);
        final TextView statusTextView = findViewById(R.id.live_stream_status);
        final View loadingView = findViewById(R.id.loading_view);

        View categoryContainer = findViewById(R.id.live_stream_category_container);
        TextView categoryText = findViewById(R.id.live_stream_category_tv);

        startButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        categoryContainer.setOnClickListener(this);

        // Runs before the TextWatcher is attached, so restoring the saved text is not reported as
        // a user edit.
        restoreStreamName();
        // The hint is also the fallback stream name: startLive uses it when the field is empty.
        streamNameInput.setHint(getString(R.string.durec_live_with_app,
                getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
        streamNameInput.setOnClickListener(this);
        streamNameInput.addTextChangedListener(new TextWatcher() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reports only the empty-to-non-empty change: typing "ab" into an empty field
                // reports on "a" (0 to 1) but not on "b"; clearing the field and typing again
                // reports once more.
                if (lastTextLength == 0 && streamNameInput.length() != 0) {
                    LiveStatistics.reportStreamNameEdit("Twitch");
                }
                lastTextLength = streamNameInput.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        registerLogoutReceiver();
        viewModel = ViewModelProviders.of(this).get(TwitchViewModel.class);
        // While logged in, settings is hidden and start made INVISIBLE so it keeps its layout
        // space, inputs are disabled and the loading view spins; false restores the controls and
        // stops the spinner.
        viewModel.observeLoggedIn(this, loggedIn -> {
            if (Boolean.TRUE.equals(loggedIn)) {//isLoggedIn
                settingsButton.setVisibility(View.GONE);
                startButton.setVisibility(View.INVISIBLE);
                statusTextView.setVisibility(View.VISIBLE);
                streamNameInput.setEnabled(false);
                categoryContainer.setClickable(false);
                // One full counter-clockwise turn about the view centre every 500 ms, repeated
                // forever at constant speed; clearAnimation first replaces any spin started by an
                // earlier true value instead of stacking.
                RotateAnimation rotateAnimation = new RotateAnimation(0, -360,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(500);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                loadingView.clearAnimation();
                loadingView.startAnimation(rotateAnimation);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                settingsButton.setVisibility(View.VISIBLE);
                startButton.setVisibility(View.VISIBLE);
                streamNameInput.setEnabled(true);
                categoryContainer.setClickable(true);
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
            }
        });
        viewModel.observeUserName(this, statusTextView::setText);
        // onSessionEnd sets sharing to hasError, so after a failed attempt the start button shows
        // a different label; onClick reads the same flag to report a retry rather than a start.
        // The label changes only while the button is shown.
        viewModel.observeSharing(this, sharing -> {
            if (startButton.isShown()) {
                if (Boolean.TRUE.equals(sharing)) {
                    startButton.setText(appstacks.message.R.style.TextAppearance_AppCompat_Widget_TextView_SpinnerItem);
                } else {
                    startButton.setText(appstacks.message.R.style.Theme_AppCompat_DayNight_DarkActionBar);
                }
            }
        });
        // This value holds the category name, not a link; requestLayout lets the row resize for
        // text of a new length.
        viewModel.observeShareLink(this, url -> {
            categoryText.setText(url);
            categoryText.requestLayout();
        });

        // A decodable saved category is shown and sent to the config; otherwise a "choose
        // category" prompt is shown and the config category is cleared to null.
        GameInfo gameInfo = GameInfoMapper.decode(TwitchAccountManager.getInstance().getCategory());
        if (gameInfo != null) {
            viewModel.setShareLink(gameInfo.name);
            liveController.setCategory(gameInfo.name);
            Logger.log("twcla", "category is " + gameInfo.name);
        } else {
            viewModel.setShareLink(getString(R.string.durec_live_choose_category));
            liveController.setCategory(null);
            Logger.log("twcla", "category is null.");
        }

        loadProfileImage();
    }

    private void loadProfileImage() {
        // Observes the third-party account from a LoginInfoViewModel built with AccountHelper;
        // Glide shows the default icon while loading and on error, and a null account sets the
        // same icon directly.
        ViewModelProviders.of(this, new LoginInfoViewModel.LoginInfoViewModelFactory(AccountHelper.getInstance(this)))
                .get(LoginInfoViewModel.class).observeThird(this, account -> {
            if (account != null) {
                Glide.with(TwitchCreateLiveActivity.this).load(account.getAvatarUrl())
                        .placeholder(R.drawable.durec_live_default_icon_big).error(R.drawable
                        .durec_live_default_icon_big).into(accountPhoto);
            } else {
                accountPhoto.setImageResource(R.drawable.durec_live_default_icon_big);
            }
        });
    }

    /**
     * Precondition: getStreamName must not return null, or length() throws. The cursor goes to the
     * end, e.g. "My stream" gives selection 9.
     */
    private void restoreStreamName() {
        String streamName = TwitchAccountManager.getInstance().getStreamName();
        streamNameInput.setText(streamName);
        streamNameInput.setSelection(streamName.length());
    }

    /**
     * Confirmation before starting: the positive button starts live and reports continue, the
     * negative one only dismisses and reports cancel. Being cancelable, back dismisses it without
     * either report.
     */
    private void showMobileDataWarning(Context context) {
        View emojiAlertDialogView = LayoutInflater.from(context).inflate(android.support.v7.appcompat.R
                .id.custom, null);
        emojiAlertDialogView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((ImageView) emojiAlertDialogView.findViewById(R.id.emoji_icon))
                .setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        TextView emojiMessage = emojiAlertDialogView.findViewById(R.id.emoji_message);
        emojiMessage.setText(R.string.durec_use_mobile_network_with_live_stream);
        CustomDialog.DialogBuilder builder = new DialogBuilder(context);
        builder.setView(emojiAlertDialogView).
                setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLive();
                        dialog.dismiss();
                        LiveStatistics.reportMobileNetworkDialogContinue("Twitch");
                    }
                }).
                setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                LiveStatistics.reportMobileNetworkDialogCancel("Twitch");
                            }
                        }).setCancelable(true).
                show();
    }

    /**
     * Returns without starting if another platform became current after the screen opened.
     */
    private void startLive() {
        if (!isTwitchSelected()) {
            return;
        }

        String streamText = streamNameInput.getText().toString();
        // An empty field falls back to the hint text, so the config never receives an empty name
        // from here.
        if (TextUtils.isEmpty(streamText)) {
            streamText = streamNameInput.getHint().toString();
        }
        Logger.log("twcla", "Start live:" + streamText);
        liveController.setStreamName(streamText);
        liveManager.startLive();
    }

    /**
     * Shared by the start and live callbacks, which set them on failure; onSessionStart clears
     * them and onSessionEnd shows them.
     */
    private boolean hasError = false;
    private String errorMessage = null;
    private LiveStartCallback liveCallback = new LiveStartCallback() {
        @Override
        public void onNoPermission() {
            hasError = true;
            errorMessage = getString(R.string.durec_no_permission_tip);
        }

        @Override
        public void onConnectFailed() {
            hasError = true;
            errorMessage = getString(R.string.durec_fail_to_connect_twitch);
        }

        // Unlike onConnectFailed, this path also shows a toast right away.
        @Override
        public void onConnectError(Exception exception) {
            ToastUtils.show(R.string.durec_fail_to_connect_twitch);
            hasError = true;
            errorMessage = getString(R.string.durec_fail_to_connect_twitch);
        }

        @Override
        public void onLiveError(LiveErrorInfo errorInfo, String log) {
        }

        @Override
        public void onLiveCreated() {
            // Saves the typed text, not the hint fallback, so an empty field is saved as empty and
            // restored empty next time.
            String streamName = streamNameInput.getText().toString();
            TwitchAccountManager.getInstance().saveStreamName(streamName);
            finish();
        }
    };

    /**
     * A successful start closes the screen; both failure paths share showStartError.
     */
    private LiveListener liveListener = new LiveListener() {
        @Override
        public void onLiveStarted() {
            finish();
        }

        @Override
        public void onLiveStartFailed() {
            showStartError();
        }

        @Override
        public void onLiveStartError(Exception exception) {
            showStartError();
        }

        // Toasts and records the error so the session end can show it and switch the button to its
        // retry state.
        private void showStartError() {
            Logger.log("twcla", "failed to live start");
            ToastUtils.show(R.string.durec_fail_to_connect_twitch);
            hasError = true;
            errorMessage = getString(R.string.durec_fail_to_connect_twitch);
        }
    };

    /**
     * Drives the view model from session events; the loggedIn observer in onCreate locks or
     * unlocks the form from these values.
     */
    private LiveSessionCallback loginCallback = new LiveSessionCallback() {
        @Override
        public void onSessionStart() {
            viewModel.setLoggedIn(true);
            viewModel.setUserName(getString(appstacks.message.R.style.Theme_AppCompat_NoActionBar));
            viewModel.setSharing(false);
            // Clearing here keeps a failure from an earlier attempt out of this attempt's end
            // state.
            hasError = false;
            errorMessage = null;
        }

        @Override
        public void onSessionConnected() {
            viewModel.setLoggedIn(true);
            viewModel.setUserName(getString(R.string.durec_success_to_connect_twitch));
            viewModel.setSharing(false);
        }

        @Override
        public void onSessionStop() {
        }

        @Override
        public void onSessionEnd() {
            // E.g. after onConnectFailed the form unlocks, sharing becomes true and the status
            // shows the failure text; after a clean attempt sharing is false and the status text
            // is null.
            viewModel.setLoggedIn(false);
            viewModel.setSharing(hasError);
            viewModel.setUserName(errorMessage);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live_start_button) {
            // Sharing is true only after a failed attempt, so this separates retries from first
            // starts in the statistics.
            if (viewModel.isSharing()) {
                LiveStatistics.reportRetryClick("Twitch");
            } else {
                LiveStatistics.reportStartClick("Twitch");
                AnalyticsTracker.trackEvent("twitch_live_create");
            }
            // Streaming is refused while a recording is in progress; the click is still counted
            // above.
            if (RecorderState.isRunning) {
                ToastUtils.show(appstacks.message.R.style.Base_Widget_AppCompat_Toolbar_Button_Navigation);
                return;
            }

            if (!NetworkUtils.isNetworkAvailable(this, false)) {
                ToastUtils.show(R.string.durec_failed_to_stream_live_with_no_network);
                return;
            }
            final int networkType = NetworkUtils.getNetworkType(this);
            // For network type 4 the start is deferred to the dialog's positive button instead of
            // running here.
            if (networkType == 4) {
                showMobileDataWarning(this);
                LiveStatistics.reportMobileNetworkDialogShow("Twitch");
                return;
            }
            startLive();
        } else if (id == R.id.live_settings) {
            TwitchLiveSettingActivity.start(this, liveController);
            LiveStatistics.reportSettingsClick("Twitch");
        } else if (id == R.id.live_close) {
            onCloseRequested();
        } else if (id == R.id.live_stream_category_container) {
            CategoryPicker categoryPicker = new CategoryPicker(this);
            // The picker hands back a plain object; anything that is not a GameInfo is only logged
            // and the current category stays. A GameInfo is saved encoded so the next onCreate
            // decodes it.
            categoryPicker.setOnCategorySelectedListener(game -> {
                if (game instanceof GameInfo) {
                    GameInfo gameInfo = (GameInfo) game;
                    Logger.log("twcla", "category is " + gameInfo.name);
                    viewModel.setShareLink(gameInfo.name);
                    liveController.setCategory(gameInfo.name);
                    TwitchAccountManager.getInstance().saveCategory(GameInfoMapper.encode(gameInfo));
                } else {
                    Logger.log("twcla", "selected item is not GameInfo!!!");
                }
            });
            categoryPicker.show();
            LiveStatistics.reportCategoryClick("Twitch");
        }
    }

    /**
     * Reports whether the manager was disconnected. While logged in it only asks the manager to
     * stop and leaves the screen open; otherwise it closes.
     */
    private void onCloseRequested() {
        LiveStatistics.reportCloseClick("Twitch", !liveManager.isConnected());
        if (viewModel.isLoggedIn()) {
            liveManager.stopLive();
        } else {
            finish();
        }
    }

    /**
     * Rechecked on every resume, since the current platform may change while this screen is in the
     * background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isTwitchSelected()) {
            Logger.log("twcla", "Current platform is not twitch, quit!");
            finish();
        }
    }

    /**
     * Callbacks are removed only in onDestroy, not in onStop, so manager events still reach the
     * screen while it is in the background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        liveManager.addLiveListener(liveListener);
        liveManager.addSessionCallback(loginCallback);
        liveManager.addStartCallback(liveCallback);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLogoutReceiver();

        // onCreate may have finished early before the live manager was set
        if (liveManager != null) {
            liveManager.removeLiveListener(liveListener);
            liveManager.removeSessionCallback(loginCallback);
            liveManager.removeStartCallback(liveCallback);
        }
    }

    /**
     * Runs after every close path, including onLiveCreated and onLiveStarted; live mode is exited
     * only when the manager reports no broadcast running.
     */
    @Override
    public void finish() {
        super.finish();
        if (liveManager != null) {
            if (!liveManager.isLiving()) {
                LiveManager.exitLive(TwitchCreateLiveActivity.this);
            }
        }
    }

    /**
     * A local broadcast, so only senders in this process can close the screen this way.
     */
    private void registerLogoutReceiver() {
        IntentFilter intentFilter = new IntentFilter("LIVE_LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, intentFilter);
    }

    private void unregisterLogoutReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    /**
     * Back behaves like the close button, so while logged in it stops live instead of leaving.
     */
    @Override
    public void onBackPressed() {
        onCloseRequested();
    }

    @Override
    public String getPageName() {
        return "TwitchCreateLiveActivity";
    }

    @Override
    protected String getPlatformName() {
        return "twitch";
    }

}
