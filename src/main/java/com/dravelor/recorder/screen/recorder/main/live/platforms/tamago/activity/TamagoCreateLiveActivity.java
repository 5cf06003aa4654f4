/*
 * Screen for naming and starting a live stream on the TAMAGO platform. It loads the saved stream
 * name, category, orientation and resolution into the live settings, checks recorder, network and
 * mobile-data state when start is pressed, and then hands off to the live controller. Controller
 * callbacks registered in onStart drive a TamagoViewModel whose LiveData values (logged-in,
 * pending, user info, category text) switch the layout between an editable form and a spinning
 * in-progress state. connectFailed and failureMessage are written by the failure callbacks and
 * published by onSessionEnd. finish() stops LiveManager unless the controller reports the live as
 * started.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.activity;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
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

import com.dravelor.recorder.audio.videoeditor.R;

import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.account.AccountHelper;
import com.dravelor.recorder.screen.recorder.main.account.viewmodel.LoginInfoViewModel;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.main.live.common.LiveManager;
import com.dravelor.recorder.screen.recorder.main.live.common.core.error.LiveErrorInfo;
import com.dravelor.recorder.screen.recorder.main.live.common.core.callback.LiveCallbacks;
import com.dravelor.recorder.screen.recorder.main.live.common.report.LiveStatistics;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.model.GameType;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.settings.TamagoLiveSettings;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.controller.TamagoLiveController;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.picker.GameTypePicker;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.config.GameTypeHelper;
import com.dravelor.recorder.screen.recorder.main.live.platforms.tamago.config.TamagoConfig;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;
import com.bumptech.glide.Glide;

/**
 * One click listener serves the start, settings, close, stream name and category views, and
 * onClick dispatches on the view id.
 */
public class TamagoCreateLiveActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "tmgcla";

    private ImageView accountPhotoView;
    private EditText streamNameView;
    private TamagoViewModel viewModel;

    private TamagoLiveController liveController;
    private TamagoLiveSettings liveSettings;

    /**
     * Holds the name length after the previous edit, which lets the watcher detect a change from
     * empty to non-empty.
     */
    private int lastTextLength = 0;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context launch the screen through a PendingIntent
     * with request code 2. If that PendingIntent is cancelled the exception is swallowed and the
     * screen does not open.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, TamagoCreateLiveActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            PendingIntent.getActivity(
                    context,
                    2,
                    starter,
                    PendingIntent.FLAG_UPDATE_CURRENT).send();
        } catch (PendingIntent.CanceledException ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_tamago_create_live_layout);
        // Both casts assume LiveManager currently holds this platform's settings and controller.
        // Any other type throws ClassCastException here, before onResume's platform check can run.
        liveSettings = (TamagoLiveSettings) LiveManager.getSettings(LiveManager.LivePlatform.TAMAGO);
        liveSettings.setOrientation(TamagoConfig.getInstance().getOrientation());
        liveSettings.setResolution(TamagoConfig.getInstance().getResolution());
        liveController = (TamagoLiveController) LiveManager.getController();
        streamNameView = (EditText) findViewById(R.id.live_stream_name);
        accountPhotoView = (ImageView) findViewById(R.id.live_account_photo);
        TextView startView = (TextView) findViewById(R.id.live_start_button);
        View settingView = findViewById(R.id.live_settings);
        View backView = findViewById(R.id.live_close);
        TextView statusTextView = (TextView) findViewById(R.id.live_stream_status);
        View loadingView = findViewById(R.id.loading_view);
        View streamCateGoryLayout = findViewById(R.id.live_stream_category_container);
        TextView currentCategoryText = (TextView) findViewById(R.id.live_stream_category_tv);
        startView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        backView.setOnClickListener(this);
        streamCateGoryLayout.setOnClickListener(this);
        // Runs before the TextWatcher is attached, so restoring the saved name is not reported as
        // user input.
        fillStreamName();
        // The hint also serves as the default stream name, because startLive falls back to it when
        // the field is empty.
        streamNameView.setHint(getString(R.string.durec_live_with_app,
                getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
        streamNameView.setOnClickListener(this);
        streamNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            @SuppressLint("StringFormatInvalid")
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reports only on the change from empty to non-empty, for example typing the first
                // character after clearing the field. Later keystrokes find lastTextLength above 0
                // and report nothing.
                if (lastTextLength == 0 && streamNameView.length() != 0) {
                    LiveStatistics.reportInputStreamName();
                }
                lastTextLength = streamNameView.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Registered here and removed in onDestroy, so a LIVE_LOGOUT broadcast closes the screen
        // even while it is in the background.
        registerLogoutReceiver();

        viewModel = ViewModelProviders.of(this).get(TamagoViewModel.class);
        // The session callbacks set isLoggedIn to true when a session starts. While it is true,
        // inputs are disabled and the status text and spinner are shown. startView becomes
        // INVISIBLE, not GONE, so it keeps its layout space, and the pending observer skips it
        // while it is hidden.
        viewModel.observeLoggedIn(this, isLoggedIn -> {
            if (Boolean.TRUE.equals(isLoggedIn)) {
                settingView.setVisibility(View.GONE);
                startView.setVisibility(View.INVISIBLE);
                statusTextView.setVisibility(View.VISIBLE);
                streamNameView.setEnabled(false);
                streamCateGoryLayout.setClickable(false);
                // 加载中的旋转动画
                RotateAnimation animation = new RotateAnimation(0f, -360f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(500);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setInterpolator(new LinearInterpolator());
                // Clears any earlier animation first, so a repeated true value does not stack
                // rotations on the loading view.
                loadingView.clearAnimation();
                loadingView.startAnimation(animation);
                loadingView.setVisibility(View.VISIBLE);
            } else {
                settingView.setVisibility(View.VISIBLE);
                startView.setVisibility(View.VISIBLE);
                streamNameView.setEnabled(true);
                streamCateGoryLayout.setClickable(true);
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
            }

        });
        viewModel.observeUserInfo(this, statusTextView::setText);
        // Changes the start button's label only while the button is shown. onSessionEnd sets
        // pending to connectFailed, so after a failed attempt the button shows a different label.
        viewModel.observePending(this, it -> {
            if (startView.isShown()) {
                if (Boolean.TRUE.equals(it)) {
                    startView.setText(appstacks.message.R.style.TextAppearance_AppCompat_Widget_TextView_SpinnerItem);
                } else {
                    startView.setText(appstacks.message.R.style.Theme_AppCompat_DayNight_DarkActionBar);
                }
            }
        });
        // The shareLink value carries the category label text shown in the category row;
        // requestLayout lets the row resize to a label of a different length.
        viewModel.observeShareLink(this, text -> {
            currentCategoryText.setText(text);
            currentCategoryText.requestLayout();
        });

        // Restores the saved category. When no GameType matches the saved id, the label asks the
        // user to choose one and the settings fall back to category id "9".
        GameType gameType = GameTypeHelper.fromId(TamagoConfig.getInstance().getGameType());

        if (gameType == null) {
            viewModel.setShareLink(getString(R.string.durec_live_choose_category));
            liveSettings.setCategoryId("9");
            Logger.log(TAG, "category is null.");
        } else {
            viewModel.setShareLink(gameType.name);
            liveSettings.setCategoryId(String.valueOf(gameType.id));
            Logger.log(TAG, "category is " + gameType.name);
        }

        loadAccountPhoto();
        LiveStatistics.reportPageShow();
    }

    private static boolean isTamagoPlatform() {
        return LiveManager.isCurrentPlatform(LiveManager.LivePlatform.TAMAGO);
    }

    private void loadAccountPhoto() {
        // The factory supplies AccountHelper to LoginInfoViewModel. Glide uses the default icon as
        // both placeholder and error image, and a null info sets that icon directly.
        LoginInfoViewModel loginInfoViewModel = ViewModelProviders.of(TamagoCreateLiveActivity.this, new LoginInfoViewModel.LoginInfoViewModelFactory(AccountHelper.getInstance(this))).get(LoginInfoViewModel.class);
        loginInfoViewModel.observeFourth(this, info -> {
            if (info != null) {
                Glide
                        .with(TamagoCreateLiveActivity.this)
                        .load(info.getAvatarUrl())
                        .placeholder(R.drawable.durec_live_default_icon_big)
                        .error(R.drawable.durec_live_default_icon_big)
                        .into(accountPhotoView);
            } else {
                accountPhotoView.setImageResource(R.drawable.durec_live_default_icon_big);
            }
        });
    }

    private void fillStreamName() {
        String name = TamagoConfig.getInstance().getStreamName();
        streamNameView.setText(name);
        // Puts the cursor after the restored text; a null saved name would throw a
        // NullPointerException here.
        streamNameView.setSelection(name.length());
    }

    /**
     * Builds the mobile-data confirmation dialog. Only the positive button calls startLive; the
     * negative button or a cancel leaves the form as it is.
     */
    private void showMobileNetworkDialog(Context context) {
        View messageView = LayoutInflater.from(context).inflate(android.support.v7.appcompat.R.id.custom, null);
        View emojiTitle = messageView.findViewById(R.id.emoji_title);
        emojiTitle.setVisibility(View.GONE);
        ImageView emojiImage = (ImageView) messageView.findViewById(R.id.emoji_icon);
        emojiImage.setImageResource(android.support.v7.appcompat.R.style.Widget_AppCompat_DropDownItem_Spinner);
        TextView textTV = (TextView) messageView.findViewById(R.id.emoji_message);
        textTV.setText(R.string.durec_use_mobile_network_with_live_stream);

        new CustomDialog.DialogBuilder(context).setView(messageView)
                .setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, (dialog, which) -> {
                    startLive();
                    dialog.dismiss();
                    LiveStatistics.reportMobileNetworkContinue();
                })
                .setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, (dialog, which) -> {
                    dialog.dismiss();
                    LiveStatistics.reportMobileNetworkCancel();
                })
                .setCancelable(true).show();
        LiveStatistics.reportMobileNetworkDialogShow();
    }

    /**
     * Does nothing unless TAMAGO is still the current platform. An empty field falls back to the
     * hint set in onCreate, and the chosen name is written to the settings before the controller
     * is asked to start.
     */
    private void startLive() {
        if (!isTamagoPlatform()) {
            return;
        }
        String finalName = streamNameView.getText().toString();
        if (TextUtils.isEmpty(finalName)) {
            finalName = streamNameView.getHint().toString();
        }
        Logger.log(TAG, "Start live:" + finalName);
        liveSettings.setStreamName(finalName);
        liveController.startLive();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live_start_button) {
            // The click is reported before the checks, so refused attempts are counted too.
            LiveStatistics.reportStartClick();
            // Refuses to start while the recorder is running or when no network is available; each
            // refusal shows a toast and returns.
            if (RecorderState.isRunning) {
                ToastUtils.show(appstacks.message.R.style.Base_Widget_AppCompat_Toolbar_Button_Navigation);
                return;
            }
            if (!NetworkUtils.isNetworkAvailable(this, false)) {
                ToastUtils.show(R.string.durec_failed_to_stream_live_with_no_network);
                return;
            }
            // network type 4 is the mobile network
            if (NetworkUtils.getNetworkType(this) == 4) {
                showMobileNetworkDialog(this);
            } else {
                startLive();
            }

        } else if (id == R.id.live_settings) {
            // Opens the settings screen with the same settings object this form edits.
            TamagoLiveSettingActivity.start(this, liveSettings);
            LiveStatistics.reportSettingsClick();
        } else if (id == R.id.live_close) {
            exitWithReason("close");
        } else if (id == R.id.live_stream_category_container) {
            GameTypePicker picker = new GameTypePicker(this);
            // A selection updates the label, the live settings and the saved config together, so
            // the choice is restored the next time the screen opens. Items that are not a GameType
            // are only logged.
            picker.setOnSelectListener(item -> {
                if (item instanceof GameType) {
                    GameType gameType = (GameType) item;
                    Logger.log(TAG, "category is " + gameType.name);
                    viewModel.setShareLink(gameType.name);
                    liveSettings.setCategoryId(String.valueOf(gameType.id));
                    TamagoConfig.getInstance().setGameType(
                            GameTypeHelper.toConfig(gameType));
                    LiveStatistics.reportCategorySelected();
                } else {
                    Logger.log(TAG, "selected item is not GameType!!!");
                }
            });
            picker.show();
            LiveStatistics.reportCategoryClick();
        }

    }

    /**
     * Back and close share this path. During a session they cancel the live and leave the screen
     * open; otherwise they report the given reason and finish.
     */
    private void exitWithReason(String reason) {
        if (viewModel.isLoggedIn()) {
            liveController.cancelLive();
            LiveStatistics.reportCancel("userCancel");
        } else {
            LiveStatistics.reportExit(reason);
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the screen closes if another platform became current while
        // it was in the background.
        if (!isTamagoPlatform()) {
            Logger.log(TAG, "Current platform is not Tamago, quit!");
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These are removed only in onDestroy, so controller events keep updating the view model
        // while the screen is stopped.
        liveController.addListener(liveListener);
        liveController.addSessionCallback(sessionCallback);
        liveController.addStartCallback(streamCallback);

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLogoutReceiver();
        liveController.removeListener(liveListener);
        liveController.removeSessionCallback(sessionCallback);
        liveController.removeStartCallback(streamCallback);
    }

    @Override
    public void finish() {
        super.finish();

        // The null check covers finish() being called before onCreate assigned the controller. A
        // live that has not started is abandoned by stopping LiveManager.
        if (liveController != null && !liveController.isStarted()) {
            LiveManager.stop(this);
        }
    }

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports the exit reason as "other" before closing.
            if ("LIVE_LOGOUT".equals(intent.getAction())) {
                LiveStatistics.reportExit("other");
                finish();
            }
        }
    };

    private void registerLogoutReceiver() {
        IntentFilter filter = new IntentFilter("LIVE_LOGOUT");
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, filter);
    }

    private void unregisterLogoutReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onBackPressed() {
        exitWithReason("back");
    }

    /**
     * Failure state for the current attempt: set by the start and listener callbacks, read by
     * onSessionEnd, and reset in onSessionStart.
     */
    private boolean connectFailed = false;
    private String failureMessage = null;

    private LiveCallbacks.LiveSessionCallback sessionCallback = new LiveCallbacks.LiveSessionCallback() {
        @Override
        public void onSessionStart() {
            // Session start shows the in-progress layout with a status message and clears the
            // previous attempt's failure; onSessionConnected keeps that layout but empties the
            // status text.
            viewModel.setLoggedIn(true);
            viewModel.setUserInfo(getString(appstacks.message.R.style.ThemeOverlay_AppCompat_ActionBar));
            viewModel.setPending(false);
            connectFailed = false;
            failureMessage = null;
        }

        @Override
        public void onSessionConnected() {
            viewModel.setLoggedIn(true);
            viewModel.setUserInfo("");
            viewModel.setPending(false);
        }

        @Override
        public void onSessionStop() {

        }

        @Override
        public void onSessionEnd() {
            viewModel.setLoggedIn(false);
            // Re-enables the form. Pending reflects whether this attempt recorded a failure, and
            // the status text shows that failure message, or null when there was none.
            viewModel.setPending(connectFailed);
            viewModel.setUserInfo(failureMessage);
        }
    };

    private LiveCallbacks.LiveStartCallback streamCallback = new LiveCallbacks.LiveStartCallback() {
        @Override
        public void onNoPermission() {
            // These handlers record the failure for onSessionEnd rather than updating the layout
            // themselves; only onConnectError also shows a toast.
            connectFailed = true;
            failureMessage = getString(R.string.durec_no_permission_tip);
        }

        @Override
        public void onConnectFailed() {
            connectFailed = true;
            failureMessage = getString(R.string.durec_failed_to_connect_tamago);
        }

        @Override
        public void onConnectError(Exception e) {
            ToastUtils.show(R.string.durec_failed_to_connect_tamago);
            connectFailed = true;
            failureMessage = getString(R.string.durec_failed_to_connect_tamago);
        }

        @Override
        public void onLiveCreated() {
            // Saves the text actually typed, not the hint fallback used by startLive, so an empty
            // field is saved as empty.
            String finalName = streamNameView.getText().toString();
            TamagoConfig.getInstance().setStreamName(finalName);
            finish();
        }

        @Override
        public void onLiveError(LiveErrorInfo liveErrorInfo, String s) {

        }
    };

    private TamagoLiveController.TamagoLiveListener liveListener = new TamagoLiveController.TamagoLiveListener() {
        @Override
        public void onLiveStarted() {
            // Goes through the overridden finish(), where isStarted() decides whether LiveManager
            // is stopped.
            finish();
        }

        @Override
        public void onLiveStartFailed() {
            handleFailureMessage();
        }

        @Override
        public void onLiveStartError(Exception e) {
            handleFailureMessage();
        }

        // Shared by both listener failure paths: it logs, shows a toast and records the same
        // failure state as the start callbacks.
        private void handleFailureMessage() {
            Logger.log(TAG, "failed to live start");
            ToastUtils.show(R.string.durec_failed_to_connect_tamago);
            connectFailed = true;
            failureMessage = getString(R.string.durec_failed_to_connect_tamago);
        }
    };

    @Override
    public String getPageName() {
        return "TamagoCreateLiveActivity";
    }

    @Override
    protected String getPlatformName() {
        return "tamago";
    }
}
