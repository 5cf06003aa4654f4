/*
 * Shows one YouTube live stream or video in an embedded player, with channel details, subscribe
 * and donate controls, and a comment area that is live chat for streams or a playback comment list
 * for videos. onCreate reads the LiveVideoInfo from the launching intent, then sets up the player,
 * views, network monitor, keyboard watcher, login broadcasts and rotation observer in that order;
 * initViews relies on the player already existing. Playback state lives in shared flags such as
 * videoLoaded, pausedByUser, needInitialPlay and playbackPositionMs, which the player listeners,
 * network callbacks, mobile-data dialog and lifecycle methods all read and change. Orientation
 * changes drive fullscreen, which hides the page panels and moves comment input into the player.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.youtube.player.YouTubeInitializationResult;
import unnamed.ImageLoader;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.module.share.callback.ShareCallback;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.config.DebugConfig;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.manager.YoutubeAccountManager;
import com.dravelor.recorder.screen.recorder.main.analytics.AnalyticsTracker;
import com.dravelor.recorder.screen.recorder.main.control.RecorderControl;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.main.guide.FloatingGuide;
import com.dravelor.recorder.screen.recorder.main.live.common.helper.callback.LoginCallback;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.YoutubeApi2;
import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.config.YoutubeRemoteConfig;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.FloatingWindowManager;
import com.dravelor.recorder.screen.recorder.main.videos.live.KeyboardWatcher;
import com.dravelor.recorder.screen.recorder.main.videos.live.action.LiveActionTracker;
import com.dravelor.recorder.screen.recorder.main.videos.live.channel.ChannelVideosActivity;
import com.dravelor.recorder.screen.recorder.main.videos.live.channel.DonateApi;
import com.dravelor.recorder.screen.recorder.main.videos.live.channel.donate.DonateWebActivity;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.data.CommentCallback;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.data.CommentSender;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.data.LiveComment;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.view.LiveChatView;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.playback.PlaybackCommentView;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.helper.AutoRotateListener;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.helper.RotationLockObserver;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.checker.SubscribeChecker;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.helper.SubscribePromptTimer;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.helper.ViewerCountTracker;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.DonateInfo;
import com.dravelor.recorder.screen.recorder.main.videos.live.model.LiveVideoInfo;
import com.dravelor.recorder.screen.recorder.main.videos.live.player.youtube.LiveController;
import com.dravelor.recorder.screen.recorder.main.videos.live.player.youtube.YouTubeLivePlayer;
import com.dravelor.recorder.screen.recorder.main.videos.live.report.LiveEventTracker;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.network.NetworkChangeReceiver;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.player.BaseYouTubePlayer;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.player.DuYouTubePlayer;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.NetworkUtils;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;
import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

import java.util.LinkedList;
import java.util.List;

public class LiveDetailActivity extends BaseActivity implements View.OnClickListener {
    private NetworkChangeReceiver networkMonitor;
    private boolean isFirstPlay = true;
    private boolean isFirstLoad = true;
    /**
     * Position saved by pausePlayer. onVideoLoaded seeks back to it only when it lies strictly
     * between 0 and the video duration, then resets it to 0 so a later load does not seek again.
     */
    private int playbackPositionMs;
    /**
     * Last connectivity seen by the network callbacks: null before any callback, 1 after
     * onWifiConnected, 4 after onMobileConnected and -1 after onNetworkUnavailable. Each callback
     * branches on the previous value to tell the state the page opened in apart from a switch.
     */
    private Integer lastNetworkType;
    private CustomDialog customDialog;
    private boolean isMobileDialogShowing;
    /**
     * When true, onResume resets the player and loads the video again, but only if the user has
     * not paused and playback is not completed. Wi-Fi arrival, an accepted mobile-data prompt or a
     * play tap before loading set it; a mobile-data refusal or a lost network clears it.
     */
    private boolean needInitialPlay;
    /**
     * True only between onVideoLoaded and the next video error, stopPlayer or onPause.
     * togglePlayPause uses it to choose between resuming the current video and loading it from
     * scratch.
     */
    private boolean videoLoaded;
    /**
     * Records that the last play/pause tap paused. It blocks the automatic restart in onResume,
     * and after a reload it makes onVideoLoaded pause instead of play.
     */
    private boolean pausedByUser;
    private boolean isFullscreen;
    private LiveVideoInfo liveInfo;
    private RelativeLayout contentPanel;
    private View retryLayout;
    private View refreshButton;
    private RotationLockObserver rotationLockObserver;
    private AutoRotateListener autoRotateListener;
    private boolean rotationEnabled;
    /**
     * Every orientation request from setOrientation sets this. While it is set, the auto-rotate
     * listener waits for the device to turn to the requested side, then clears it and hands
     * orientation back to the sensor.
     */
    private boolean autoOrientationPending;
    private ViewerCountTracker viewerCountTracker;
    private TextView viewerCountText;
    private ImageView shareButton;
    private ImageView authorImage;
    private TextView subscriberCountText;
    private TextView subscribeButton;
    private FrameLayout subscribeLayout;
    private ProgressBar subscribeLoading;
    private boolean isSubscribing;
    private String subscribeSource;
    /**
     * Copy of the intent's from extra, or -1 when the extra is absent. openChannel finishes the
     * page instead of opening the channel when the value equals 10.
     */
    private int lastRequestedValue = -1;
    /**
     * Milliseconds of playback summed over closed PLAYING intervals. reportWatchTime sends it from
     * onDestroy and resets it to 0.
     */
    private long totalWatchTime = 0;
    private FrameLayout chatContainer;
    private FrameLayout editPanel;
    private EditText commentEdit;
    private View sendButton;
    private View sendLoading;
    /**
     * True while a comment send has started and not finished. For videos it stays true until the
     * playback callback reports success or failure. The keyboard-hidden handler checks it so it
     * does not clear reply text that is being sent.
     */
    private boolean isSendingComment;
    /**
     * Set at creation and used once. The first loaded live stream reports the current time minus
     * this value as its load time, then sets it to -1 so replays are not timed.
     */
    private long loadStartTime = -1L;
    private KeyboardWatcher keyboardWatcher;
    boolean liveChatEnabled;
    PanelVisibilityHelper panelHelper;
    /**
     * Shows the send button only while the trimmed text is non-empty, and reports typing once each
     * time the field goes from empty to non-empty. Example: in an empty field the user types a
     * space (trimmed text is empty, so wasEmpty stays true), then an a (trimmed text is a). One
     * typing event fires and wasEmpty resets until the field empties again.
     */
    private TextWatcher commentWatcher = new TextWatcher() {
        private boolean wasEmpty = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (commentEdit.getText().toString().length() == 0) {
                wasEmpty = true;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (commentEdit.getText().toString().trim().length() > 0) {
                sendButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (wasEmpty && commentEdit.getText().toString().trim().length() > 0) {
                wasEmpty = false;
                LiveEventTracker.trackCommentTyping("page");
            }
        }
    };
    private PlaybackCommentView commentView;
    /**
     * Receives the outcome of comments sent through PlaybackCommentView from sendComment. The
     * success and failure paths undo the loading state set there and re-enable the edit field.
     */
    private PlaybackCommentView.PlaybackCommentCallback playbackCommentCallback = new PlaybackCommentView.PlaybackCommentCallback() {
        // Forces the soft keyboard visible and puts the replied-to user's name in the hint.
        // updateCommentHint restores the normal hint after a successful send, or when the keyboard
        // closes with pending input.
        @Override
        public void onReply(String userName) {
            setSoftInputVisible();
            commentEdit.requestFocus();
            commentEdit.setHint(getString(R.string.durec_reply_to_somebody, userName));
        }

        @Override
        public void onSendSuccess() {
            isSendingComment = false;
            sendLoading.setVisibility(View.GONE);
            updateCommentHint();
            commentEdit.setText("");
            commentEdit.setEnabled(true);
            reportLeave("page");
        }

        @Override
        public void onSendFailed() {
            isSendingComment = false;
            sendLoading.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            ToastUtils.show(R.string.durec_fail_to_send_comment);
            commentEdit.setEnabled(true);
            LiveEventTracker.trackCommentSendFailed("page");
        }

        @Override
        public void onCommentsDisabled() {
            // Hides both the page edit panel and the player's comment controls through the panel
            // helper, then turns comment functions off in the player itself.
            panelHelper.disableComments();

            player.setCommentFuncEnabled(false);
        }
    };
    private boolean keyboardShown = false;
    /**
     * Listens through LocalBroadcastManager for login results and for subscription changes made
     * elsewhere in the app; it is registered in onCreate and unregistered in onDestroy. Login
     * broadcasts are ignored while a subscribe request is in flight, so the pending result is not
     * overwritten.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "action_youtube_login")) {
                boolean didLogIn = intent.getBooleanExtra("extra_youtube_login", false);

                if (subscribeButton == null || player == null) {
                    return;
                }

                if (isSubscribing) {
                    return;
                }

                if (didLogIn) {
                    // Resetting the counter before the three reloads makes canShowSubscribe wait
                    // again until both the subscription state and the donate info have answered.
                    infoLoadCount = 0;
                    loadSubscribeState();
                    loadSubscriberCount();
                    loadChannelInfo();
                } else {
                    // On logout the channel is treated as unsubscribed and the comment field gets
                    // InputType.TYPE_NULL. A tap on the field then reaches focusCommentInput and
                    // its login request instead of opening the keyboard.
                    liveInfo.channel.subscribed = false;
                    subscribeButton.setEnabled(true);
                    subscribeButton.setVisibility(View.VISIBLE);
                    updateSubscribeButton();

                    commentEdit.setInputType(InputType.TYPE_NULL);
                    player.setCommentEditViewEnabled(false);
                }
            } else if (TextUtils.equals(action, "action_subscribe_state_change")) {
                boolean isSubscribed = intent.getBooleanExtra("extra_subscribe_state", false);
                String channelId = intent.getStringExtra("extra_channel_id");
                // Changes for other channels are ignored. Because TextUtils.equals treats two
                // nulls as equal, a missing channel id in the broadcast matches only when this
                // channel id is also null.
                if (!TextUtils.equals(channelId, liveInfo.channel.channelId)) {
                    return;
                }

                if (isSubscribed) {
                    // The count moves only when the local state differs, so a broadcast that
                    // repeats a subscribe this page already counted does not count twice. Example:
                    // local state subscribed with count 100 and a broadcast saying subscribed
                    // leaves the count at 100.
                    if (!liveInfo.channel.subscribed) {
                        liveInfo.channel.subscriberCount++;
                    }

                    onSubscribeResult(true, false);
                } else {
                    if (liveInfo.channel.subscribed) {
                        liveInfo.channel.subscriberCount--;
                    }

                    // Passing true to onSubscribeChanged stores subscribed as false, then redraws
                    // the count and the button.
                    onSubscribeChanged(true);
                }
            }
        }
    };
    /**
     * elapsedRealtime at the latest PLAYING state, or 0 when no interval is open. A PAUSED or STOP
     * state adds time only while an interval is open, so repeated pauses add nothing.
     */
    private long playStartTime = 0;
    YouTubeLivePlayer player;
    private CommentCallback commentCallback;
    private CommentSender commentSender;
    LiveChatView chatListView;
    /**
     * Counts back presses since the last fullscreen change. The first press in fullscreen only
     * rotates to portrait; setFullscreen then resets the count, so the next press in portrait
     * leaves the page.
     */
    private int backPressCount;
    private FloatingGuide subscribeTip;
    private SubscribePromptTimer subscribePromptTimer;
    /**
     * Number of answered lookups since the last reset: one from each subscription-state result or
     * error, and one from each donate-info success. canShowSubscribe needs at least 2, so a failed
     * donate lookup keeps the donate button hidden.
     */
    private int infoLoadCount;
    private View donateButton;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(android.support.v4.R.id.icon_group);
        // Taken before the intent checks, so the load time reported in onVideoLoaded also covers
        // view setup.
        loadStartTime = System.currentTimeMillis();
        // Missing launch data or a missing YouTube app ends the page before any listener or
        // receiver is set up. onDestroy still follows finish, so its cleanup checks members such
        // as networkMonitor for null.
        if (!parseLiveInfo(getIntent())) {
            finish();
            return;
        }

        if (!ensureYoutubeInstalled()) {
            finish();
            return;
        }

        initPlayer();
        initViews();
        initNetworkMonitor();
        initKeyboardWatcher();
        registerLoginReceiver();
        startRotationLock();
    }

    /**
     * Reads the LiveVideoInfo parcelable from the bundle extra that startFrom puts in the intent.
     * Fails when the intent, the bundle, the info or its channel is missing, since most methods
     * dereference liveInfo.channel. Also stores the source value and reads from
     * YoutubeRemoteConfig whether live chat is enabled.
     */
    private boolean parseLiveInfo(Intent intent) {
        if (intent == null) {
            return false;
        }

        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null) {
            return false;
        }

        liveInfo = bundle.getParcelable("liveInfo");
        if (liveInfo == null || liveInfo.channel == null) {
            return false;
        }

        lastRequestedValue = intent.getIntExtra("from", -1);
        if(DebugConfig.isDebug) {
            Logger.log("lda", "mLiveVideoInfo:" + liveInfo+" mFrom:"+lastRequestedValue);
        }

        liveChatEnabled = YoutubeRemoteConfig.getInstance().isLiveChatEnabled();

        return true;
    }

    /**
     * Without the YouTube app installed, the video opens as a youtube.com watch URL instead, and
     * returning false makes onCreate finish the page.
     */
    private boolean ensureYoutubeInstalled() {
        if (PackageUtils.isInstalled(this, "com.google.android.youtube")) {
            return true;
        }
        PackageUtils.openUrl(this, "https://www.youtube.com/watch?v=" + liveInfo.videoId);
        return false;
    }

    /**
     * Links every player callback to page state: fullscreen and back taps, initialization errors,
     * video loaded and error events, play taps, state changes for watch time and the subscribe
     * tip, the in-player comment, subscribe, replay and donate actions, and controller visibility.
     * It ends by putting the player in its non-fullscreen layout with the video title.
     */
    private void initPlayer() {
        player = (YouTubeLivePlayer) findViewById(R.id.live_player);
        if(ScreenUtils.isLargeScreen()){
            player.createLayoutParams();
        }
        player.setOnFullscreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only requests the opposite orientation. The fullscreen layout itself switches in
                // onConfigurationChanged once the new orientation takes effect.
                setOrientation(!isFullscreen);
                LiveEventTracker.trackFullscreenClick();

                Logger.log("lda", "fullscreen click listener:" + isFullscreen);
            }
        });
        player.setOnInitialResultListener(new BaseYouTubePlayer.InitialResultListener() {
            @Override
            public void onInitialResult(YouTubeInitializationResult result) {
                // Any result other than YouTubeInitializationResult.SUCCESS is reported. A null result
                // is tracked with a null message.
                if (result != YouTubeInitializationResult.SUCCESS) {
                    if (result != null) {
                        String errorMsg = result.name();
                        ToastUtils.showLong(getString(appstacks.message.R.style.Widget_AppCompat_RatingBar_Indicator, errorMsg));

                        LiveEventTracker.trackPlayerError(errorMsg);
                    } else {
                        String errorMsg = null;
                        LiveEventTracker.trackPlayerError(errorMsg);
                    }
                }
            }
        });
        player.setOnVideoLoadedListener(new BaseYouTubePlayer.VideoLoadedListener() {
            @Override
            public void onVideoLoaded() {
                LiveActionTracker.trackVideoLoaded(liveInfo.videoId, liveInfo.channel.channelId);
                if (DebugConfig.isDebug) {
                    Logger.log("lda", "video id = " + liveInfo.videoId + " channel id = " + liveInfo.channel.channelId);
                }
                videoLoaded = true;
                // Resumes where pausePlayer left off. Example: the video paused at 65000 ms of
                // 300000 ms, then reloaded from onResume. It seeks to 65000, clears the saved
                // value, then plays unless the user had paused. A saved value of 0, or one at or
                // beyond the duration, is ignored.
                if (playbackPositionMs > 0 && playbackPositionMs < player.getDurationMs()) {
                    player.seekTo(playbackPositionMs);
                    playbackPositionMs = 0;
                    if (!pausedByUser) {
                        player.play();
                    } else {
                        player.pause();
                    }
                }

                // The in-player replay action sets isFirstLoad back to true, so the play-start
                // event fires again on replay. The live load time fires only once, because
                // loadStartTime is set to -1 after it is reported.
                if (isFirstLoad) {
                    isFirstLoad = false;

                    LiveEventTracker.trackPlayStart();

                    if (liveInfo.isLive) {
                        if (loadStartTime > 0) {
                            LiveEventTracker.trackLoadDuration(System.currentTimeMillis() - loadStartTime);
                            loadStartTime = -1;
                        }
                    }
                }
            }
        });

        player.setOnVideoErrorListener(new BaseYouTubePlayer.VideoErrorListener() {
            @Override
            public void onVideoError(String errorMsg) {
                // Saves the position before marking the video unloaded, so a later play tap
                // reloads the video and onVideoLoaded can seek back.
                pausePlayer();
                videoLoaded = false;
                LiveEventTracker.trackPlayerError(errorMsg);
            }
        });

        player.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In fullscreen the player's back button goes through onBackPressed, which first
                // rotates to portrait; otherwise it closes the page.
                if (isFullscreen) {
                    onBackPressed();
                } else {
                    finish();
                }
            }
        });

        player.setOnPlayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("lda", "Play button clicked, isPlaying:" + player.isPlaying() + " videoLoaded:" +videoLoaded);

                togglePlayPause();
            }
        });
        player.setOnPlayStateChangedListener(new BaseYouTubePlayer.PlayStateChangedListener() {
            @Override
            public void onPlayStateChanged(BaseYouTubePlayer.PlayerState state) {
                // Only the first PLAYING state of this page schedules the subscribe tip.
                if (state == BaseYouTubePlayer.PlayerState.PLAYING) {
                    if (isFirstPlay) {
                        isFirstPlay = false;

                        Logger.log("lda", "play.......");
                        scheduleSubscribeTip();
                    }
                }

                // Watch time is summed one interval at a time. Example: PLAYING at elapsed 10000
                // ms and PAUSED at 25000 ms adds 15000 ms and clears the start, so a STOP right
                // after adds nothing.
                if (state == BaseYouTubePlayer.PlayerState.PLAYING) {
                    playStartTime = SystemClock.elapsedRealtime();
                } else if (state == BaseYouTubePlayer.PlayerState.PAUSED
                        || state == BaseYouTubePlayer.PlayerState.STOP) {
                    if (playStartTime != 0) {
                        totalWatchTime += (SystemClock.elapsedRealtime() - playStartTime);
                        playStartTime = 0;
                    }
                }
            }
        });
        player.setLiveControllerListener(new LiveController.LiveControllerListener() {
            @Override
            public void onSendComment(EditText editText) {
                // Comments typed in the fullscreen player go through the live chat CommentSender.
                // The player's field is cleared before sending. With no sender, because there is
                // no live chat id, only the analytics events fire.
                if (!NetworkUtils.isNetworkAvailable(getBaseContext())) {
                    ToastUtils.show(R.string.durec_fail_to_send_comment);
                    return;
                }
                String text = editText.getText().toString().trim();
                editText.setText("");
                if (commentSender != null) {
                    commentSender.sendComment(LiveDetailActivity.this, text, "player");
                }
                LiveEventTracker.trackCommentSent("player");
                AnalyticsTracker.trackCommentSent("player", liveInfo.isLive);
            }

            @Override
            public void onSubscribeClick(View view) {
                toggleSubscribe("player");
            }

            @Override
            public void onPlayClick(View view) {
                // Marking the next load as the first makes onVideoLoaded report a new play start
                // for the replay.
                isFirstLoad = true;
                togglePlayPause();
                LiveEventTracker.trackPlayerReplay(liveInfo.isLive ? "live" : "video");
            }

            @Override
            public void onDonateClick(View view) {
                openDonate("player");
            }
        });
        player.setOnControllerVisibilityListener(new DuYouTubePlayer.ControllerVisibilityListener() {
            @Override
            public void onControllerVisibilityChanged(boolean shown) {
                // Hiding the controller removes the subscribe tip, which in fullscreen points at
                // the player's subscribe view.
                if (!shown) {
                    dismissSubscribeTip();
                }
            }
        });

        // The page starts in its portrait layout; the flag passed here tells the player whether
        // the content is a live stream.
        player.exitFullscreenLayout(liveInfo.isLive);
        player.setVideoTitle(liveInfo.title);
    }

    /**
     * With a loaded video this toggles play and pause and records whether the user paused. Without
     * one it enables autoplay, asks the player to play and loads the video id. It also sets
     * needInitialPlay, so onResume repeats the load if the page was paused before loading
     * finished.
     */
    private void togglePlayPause() {
        if (videoLoaded) {
            if (player.isPlaying()) {
                pausedByUser = true;
                pausePlayer();
            } else {
                pausedByUser = false;
                player.play();
            }
        } else {
            player.setAutoPlay(true);
            player.play();
            playPlayerVideo();
            needInitialPlay = true;
            pausedByUser = false;
        }
    }

    /**
     * Sends RecorderControl messages 2, 4 and 32, plus 8 only while RecorderState.isRunning is
     * false, then shows the FloatingWindowManager window. Called on entering fullscreen, and from
     * onStart when the page is already fullscreen.
     */
    private void hideRecorderControls() {
        Context context = DuRecorderApplication.getAppContext();

        RecorderControl.sendMessage(2);
        if (!RecorderState.isRunning) {
            RecorderControl.sendMessage(8);
        }
        RecorderControl.sendMessage(4);
        RecorderControl.sendMessage(32);

        FloatingWindowManager.getInstance(context).show();
    }

    /**
     * Sends message 62 with a bundle that gives the player as the source and keeps the menu
     * closed, then hides the FloatingWindowManager window. Callers skip it while
     * DuRecorderApplication reports stopped.
     */
    private void showRecorderControls() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("open_menu", false);
        bundle.putString("from", "player");
        bundle.putString("brush_type", "drag");
        RecorderControl.sendMessage(62, bundle);
        FloatingWindowManager.getInstance(this).hide();
    }

    /**
     * Applies the window and page side of fullscreen after an orientation change: the window
     * fullscreen flag, the content panel's visibility, RecorderState.inFullscreen and the recorder
     * controls. The keyboard watcher is stopped in fullscreen and restarted in portrait, so
     * keyboardShown and the donate button follow the keyboard only on the portrait page.
     */
    private void setFullscreen(boolean full) {
        // Resetting here lets a single back press leave fullscreen each time fullscreen is
        // entered.
        backPressCount = 0;
        isFullscreen = full;
        if (full) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            contentPanel.setVisibility(View.GONE);
            RecorderState.inFullscreen = true;
            hideRecorderControls();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            contentPanel.setVisibility(View.VISIBLE);
            RecorderState.inFullscreen = false;
            if (!DuRecorderApplication.isStopped()) {
                showRecorderControls();
            }
        }

        if (keyboardWatcher != null) {
            if (full) {
                keyboardWatcher.stop();
            } else {
                keyboardWatcher.start();
            }
        }
    }

    /**
     * Binds the page views and click handlers, then starts the three channel lookups and builds
     * the comment area. Needs liveInfo and player to be set already, because the lookup callbacks
     * and the panel helper call into the player.
     */
    private void initViews() {
        rootView = findViewById(R.id.live_root);
        contentPanel = (RelativeLayout) findViewById(R.id.live_content_panel);
        chatContainer = (FrameLayout) findViewById(R.id.live_chat_comment_panel);

        retryLayout = findViewById(R.id.live_retry_layout);
        refreshButton = findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.live_detail_title);
        title.setText(liveInfo.title);

        viewerCountText = (TextView) findViewById(R.id.live_detail_number);

        shareButton = (ImageView) findViewById(R.id.live_detail_share_btn);
        shareButton.setOnClickListener(this);

        authorImage = (ImageView) findViewById(R.id.live_detail_author_image);
        View vBadge = findViewById(R.id.live_detail_v);
        // The badge shows when the channel status is a 2xx code, as tested by isHttpSuccess.
        vBadge.setVisibility(isHttpSuccess(liveInfo.channel.status) ? View.VISIBLE : View.INVISIBLE);
        ImageLoader.with(this).load(liveInfo.channel.avatarUrl).placeholder(R.drawable.durec_live_default_icon_big).error(R.drawable.durec_live_default_icon_big).into(authorImage);
        authorImage.setOnClickListener(this);
        TextView channelName = (TextView) findViewById(R.id.live_detail_author_name);
        channelName.setText(liveInfo.channel.name);

        subscriberCountText = (TextView) findViewById(R.id.live_detail_author_subscribe_number);

        subscribeButton = (TextView) findViewById(R.id.live_detail_subscribe_btn);
        subscribeButton.setOnClickListener(this);
        subscribeLayout = (FrameLayout) findViewById(R.id.live_detail_sub_layout);
        subscribeLoading = (ProgressBar) findViewById(R.id.live_detail_sub_loading);

        donateButton = findViewById(R.id.live_detail_donate_btn);
        donateButton.setOnClickListener(this);

        editPanel = (FrameLayout) findViewById(R.id.live_detail_edit_panel);
        commentEdit = (EditText) findViewById(R.id.comment_edittext);
        // Logged-out users get InputType.TYPE_NULL, so the keyboard does not open. The tap then
        // reaches focusCommentInput, which asks for login and switches to text input on success.
        if (!isLoggedIn()) {
            commentEdit.setInputType(InputType.TYPE_NULL);
        }
        commentEdit.requestFocus();
        commentEdit.setCursorVisible(false);
        commentEdit.addTextChangedListener(commentWatcher);
        commentEdit.setOnClickListener(this);
        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendComment();
                    return true;
                }
                return false;
            }
        });
        sendButton = findViewById(R.id.comment_send_btn);
        sendButton.setOnClickListener(this);
        sendLoading = findViewById(R.id.comment_send_loading);

        // When the page opens offline, the retry layout replaces the content panel and commenting
        // stays off until the refresh button calls reloadContent with a network.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            contentPanel.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            commentEdit.setEnabled(false);

            LiveEventTracker.trackNoNetwork("No network");
        }

        setupCommentPanel();
        updateCommentHint();
        loadSubscribeState();
        loadSubscriberCount();
        loadChannelInfo();

        // setFullscreenState receives liveChatEnabled, so without live chat both the page edit
        // panel and the player's comment controls start hidden.
        panelHelper = new PanelVisibilityHelper();
        panelHelper.setFullscreenState(liveChatEnabled);

        // Video comments are started here only when live chat is off. For live streams commentView
        // stays null until switchToVideoComments creates it.
        if (!liveChatEnabled && commentView != null) {
            commentView.start();
        }
    }

    /**
     * Integer division keeps the hundreds digit: 204/100 is 2 and passes, while 301/100 is 3 and
     * fails.
     */
    private boolean isHttpSuccess(int code) {
        return (code / 100) == 2;
    }

    private void setupCommentPanel() {
        if (liveInfo.isLive) {
            showLiveChat();
        } else {
            showVideoComments();
        }
    }

    /**
     * Adds a LiveChatView for a live stream. With a live chat id it prepares the callback and the
     * CommentSender that onStart connects and starts. Without one the view is cleared,
     * liveChatEnabled turns off and commentSender stays null.
     */
    private void showLiveChat() {
        chatListView = new LiveChatView(this);
        chatListView.setOnChatItemItemDeleteListener(new LiveChatView.ItemDeleteListener() {
            @Override
            public void onItemDelete(LiveComment item) {
                if (commentSender != null) {
                    commentSender.deleteComment(item);
                }

                LiveEventTracker.trackCommentDeleted();
            }
        });
        chatContainer.addView(chatListView, new LinearLayout.LayoutParams(-1, -1));
        if (!TextUtils.isEmpty(liveInfo.liveChatId)) {
            commentCallback = new CommentCallbackAdapter() {
                private boolean initialLoad = true;

                @Override
                public void onCommentsLoaded(LinkedList<LiveComment> comments,
                        List<LiveComment> subList) {
                    // Callbacks can arrive after the page is destroyed, or after
                    // switchToVideoComments has removed the chat view, so both cases are checked
                    // first.
                    if (isDestroyed() || chatListView == null) {
                        return;
                    }

                    // The first batch is only reported. Later batches also push the new sub-list
                    // into the player and turn its comment functions on.
                    if (initialLoad) {
                        LiveEventTracker.trackCommentsLoaded();
                        initialLoad = false;
                    } else {
                        player.setComments(subList);
                        player.setCommentFuncEnabled(true);
                    }

                    // An empty result shows the empty view when live chat is enabled and clears
                    // the list otherwise. Either way the panel helper then treats comments as
                    // enabled.
                    if (!comments.isEmpty()) {
                        chatListView.addItems(comments);
                    } else if (liveChatEnabled) {
                        chatListView.showEmptyView();
                    } else {
                        chatListView.clear();
                    }

                    panelHelper.enableComments();
                }

                @Override
                public void onCommentsUnavailable() {
                    if (isDestroyed() || chatListView == null) {
                        return;
                    }

                    chatListView.clear();
                    panelHelper.disableComments();

                    player.setCommentFuncEnabled(false);
                }
            };

            commentSender = new CommentSender();
            commentSender.setChatId(liveInfo.liveChatId);
        } else {

            chatListView.clear();
            liveChatEnabled = false;
        }
    }

    /**
     * Creates the PlaybackCommentView once, starts loading comments for the video id and attaches
     * the playback callback. A second call does nothing, so the view is never added twice.
     */
    private void showVideoComments() {
        if (commentView == null) {
            commentView = new PlaybackCommentView(this);
            commentView.loadComments(liveInfo.videoId);
            commentView.setOnPlaybackCommentCallback(playbackCommentCallback);

            chatContainer.addView(commentView, new LinearLayout.LayoutParams(-1, -1));
        }
    }

    /**
     * Gives the content panel a bottom margin, taken from a dimension resource, so the edit panel
     * does not cover it. The early return skips repeated layout passes. The cast requires
     * contentPanel to sit in a LinearLayout; otherwise a ClassCastException is thrown.
     */
    private void showEditPanel() {
        if (editPanel.getVisibility() == View.VISIBLE) {
            return;
        }

        editPanel.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentPanel.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(
                appstacks.message.demo.R.id.tlt_update_button);
        contentPanel.setLayoutParams(lp);
    }

    /**
     * Reverses showEditPanel: it hides the panel and sets the bottom margin back to 0.
     */
    private void hideEditPanel() {
        if (editPanel.getVisibility() == View.GONE) {
            return;
        }

        editPanel.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentPanel.getLayoutParams();
        lp.bottomMargin = 0;
        contentPanel.setLayoutParams(lp);
    }

    /**
     * showPlayerControls and hidePlayerControls both call enterFullscreenLayout, with true and
     * false. PanelVisibilityHelper pairs them against the page edit panel.
     */
    private void showPlayerControls() {
        player.enterFullscreenLayout(true);
    }

    private void hidePlayerControls() {
        player.enterFullscreenLayout(false);
    }

    private void updateCommentHint() {
        if (liveInfo.isLive) {
            commentEdit.setHint(R.string.durec_say_something_to_live);
        } else {
            commentEdit.setHint(R.string.durec_say_something_to_video);
        }
    }

    /**
     * Hides and disables the subscribe button while the subscription state is fetched. Either
     * answer counts toward infoLoadCount. Success stores the state. An error marks subscribing
     * disabled, which hides the subscribe layout, and dismisses any subscribe tip.
     * updateSubscribeButton then makes the button visible again.
     */
    private void loadSubscribeState() {
        subscribeButton.setVisibility(View.GONE);
        subscribeButton.setEnabled(false);

        SubscribeApi.fetchSubscriptionState(liveInfo.channel.channelId, new SubscribeApi.SubscriptionStateCallback() {
            @Override
            public void onResult(boolean subscribed) {
                infoLoadCount++;

                liveInfo.channel.subscribed = subscribed;
                liveInfo.channel.subscribeDisabled = false;

                updateSubscribeButton();
                updateSubscribeVisibility();
            }

            @Override
            public void onError() {
                infoLoadCount++;

                dismissSubscribeTip();

                liveInfo.channel.subscribed = false;
                liveInfo.channel.subscribeDisabled = true;

                updateSubscribeButton();
                updateSubscribeVisibility();
            }
        });
    }

    /**
     * Draws liveInfo.channel into the subscribe controls. The layout is hidden when subscribing is
     * disabled, and the icon, background, text and colours depend on the subscribed state. It also
     * re-enables the button, updates the player's subscribe and chat flags and ends the loading
     * state, so every subscribe outcome passes through here.
     */
    private void updateSubscribeButton() {
        subscribeButton.setEnabled(true);
        if (liveInfo.channel.subscribeDisabled) {
            subscribeLayout.setVisibility(View.GONE);
        } else {
            subscribeLayout.setVisibility(View.VISIBLE);
        }
        if (liveInfo.channel.subscribed) {
            subscribeButton.setCompoundDrawablesWithIntrinsicBounds(getDrawable(
                    R.drawable.durec_live_detail_subscribe_del_icon), null, null, null);
            subscribeLayout.setBackgroundResource(R.drawable.durec_live_detail_subscribed_btn_bg);
            subscribeButton.setText(appstacks.message.R.style.Theme_AppCompat_DayNight_DialogWhenLarge);
            subscribeButton.setTextColor(Color.parseColor("#888888"));
            subscribeLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(
                    R.color.text_light_gray), PorterDuff.Mode.SRC_IN);
        } else {
            subscribeButton.setCompoundDrawablesWithIntrinsicBounds(getDrawable(
                    R.drawable.durec_live_detail_subscribe_add_icon), null, null, null);
            subscribeLayout.setBackgroundResource(R.drawable.durec_live_detail_subscribe_btn_bg);
            subscribeButton.setText(appstacks.message.R.style.Theme_AppCompat_DayNight_Dialog_MinWidth);
            subscribeButton.setTextColor(Color.parseColor("#ffffff"));
            subscribeLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(
                    com.rx2androidnetworking.R.drawable.notification_bg_normal_pressed), PorterDuff.Mode.SRC_IN);
        }

        updatePlayerState();

        setSubscribeLoading(false);
    }

    /**
     * The player shows its subscribe control unless subscribing is disabled, and turns its chat on
     * only for subscribed users.
     */
    private void updatePlayerState() {
        if (player != null) {
            player.setShowSubscribe(!liveInfo.channel.subscribeDisabled);
            player.setChatEnabled(liveInfo.channel.subscribed);
        }
    }

    /**
     * When remote config turns counts off, the count is marked hidden and no request is made.
     * Otherwise YoutubeApi2.getChannel runs on a new thread and its result is applied on the main
     * thread. A null result leaves the count invisible.
     */
    private void loadSubscriberCount() {
        subscriberCountText.setVisibility(View.INVISIBLE);
        if (!YoutubeRemoteConfig.getInstance().isSubscriberCountEnabled()) {
            liveInfo.channel.subscriberCountHidden = true;
            refreshSubscriberCount();
            return;
        }
        new Thread(() -> {
            final YoutubeApi2.YoutubeChannelInfo info = YoutubeApi2.getChannel(liveInfo.channel.channelId);
            if (info != null) {
                ThreadUtils.runOnMainThread(() -> {
                    liveInfo.channel.subscriberCountHidden = info.hideSubscriberCount;
                    liveInfo.channel.subscriberCount = info.subscriberCount;
                    refreshSubscriberCount();
                });
            }
        }).start();
    }

    private void refreshSubscriberCount() {
        if (liveInfo.channel.subscriberCountHidden) {
            subscriberCountText.setVisibility(View.INVISIBLE);
        } else {
            subscriberCountText.setVisibility(View.VISIBLE);
            // Local decrements can push the count below zero; for example, unsubscribing when the
            // known count is 0 gives -1. Math.max then shows 0.
            long count = Math.max(0, liveInfo.channel.subscriberCount);
            subscriberCountText.setText(getString(R.string.durec_number_subscriber, count+""));
        }
    }

    /**
     * Sets the soft input mode to always visible when replying. setSoftInputHidden undoes it when
     * the keyboard watcher sees the keyboard close.
     */
    private void setSoftInputVisible() {
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void setSoftInputHidden() {
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Matches clicks on the page-level views set up in initViews by object identity. The subscribe
     * and donate actions here pass page as their source, while the player's own listeners pass
     * player.
     */
    @Override
    public void onClick(View v) {
        if (v == shareButton) {
            shareLive();
        } else if (v == subscribeButton) {
            toggleSubscribe("page");
        } else if (v == sendButton) {
            sendComment();
        } else if (v == commentEdit) {
            focusCommentInput();
        } else if (v == refreshButton) {
            reloadContent();
        } else if (v == authorImage) {
            openChannel();
        } else if (v == donateButton) {
            openDonate("page");
        }
    }

    /**
     * Does nothing until donate info with a non-empty URL has been loaded; then opens
     * DonateWebActivity with that URL and the channel name.
     */
    private void openDonate(String from) {
        DonateInfo donateInfo = liveInfo.channel.donateInfo;
        if (donateInfo == null || TextUtils.isEmpty(donateInfo.url)) {
            return;
        }
        DonateWebActivity.start(this, donateInfo.url, liveInfo.channel.name, "打赏主播页");

        LiveEventTracker.trackDonateClick(from);
    }

    /**
     * When the page was started with source value 10, this finishes the page instead of starting
     * ChannelVideosActivity.
     */
    private void openChannel() {
        if (lastRequestedValue == 10) {
            finish();
            return;
        }

        ChannelVideosActivity.start(this, liveInfo.channel, liveInfo.videoId);
    }

    /**
     * Sends the trimmed text from the page field. For live streams it goes through CommentSender
     * and the field clears at once, because results come back through commentCallback. For videos
     * it goes through PlaybackCommentView, with the field disabled and a spinner shown until
     * playbackCommentCallback reports success or failure.
     */
    private void sendComment() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.durec_fail_to_send_comment);
            return;
        }

        // Set before the keyboard is hidden, so onKeyboardHidden, if it runs, sees a send in
        // progress and keeps the text. Every path that does not wait for a playback result resets
        // it.
        isSendingComment = true;
        hideKeyboard();
        String commentText = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(commentText)) {
            isSendingComment = false;
            return;
        }

        if (liveInfo.isLive) {
            commentSender.sendComment(this, commentText, "page");
            commentEdit.setText("");
            isSendingComment = false;
        } else {
            sendButton.setVisibility(View.INVISIBLE);
            sendLoading.setVisibility(View.VISIBLE);
            commentEdit.setEnabled(false);
            commentView.sendComment(commentText);
        }

        LiveEventTracker.trackCommentSent("page");
        AnalyticsTracker.trackCommentSent("page", liveInfo.isLive);
    }

    /**
     * Offline, it shows a failure toast that matches the current state and stops. A logged-out
     * user is asked to log in, and subscribe runs only after a successful login. A login failure
     * with code 1001 or 1005 shows the need-login toast, and every login failure reports a
     * subscribe or unsubscribe failure according to the current state.
     */
    private void toggleSubscribe(String source) {
        if (!NetworkUtils.isNetworkAvailable(DuRecorderApplication.getAppContext())) {
            if (liveInfo.channel.subscribed) {
                ToastUtils.show(appstacks.message.R.style.Widget_Compat_NotificationActionText);
            } else {
                ToastUtils.show(R.string.durec_fail_to_subscribe);
            }
            return;
        }

        YoutubeAccountManager accountManager = YoutubeAccountManager.getInstance(
                getApplicationContext());
        if (!accountManager.isLoggedIn()) {
            accountManager.requestLogin(new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    subscribe(source);
                }

                @Override
                public void onLoginFailed(int errorCode) {
                    Logger.log("lda", "添加删除订阅失败，登录失败");
                    if (errorCode == 1001 || errorCode == 1005) {
                        ToastUtils.show(R.string.durec_need_log_in_to_subscribe);
                    }

                    if (liveInfo.channel.subscribed) {
                        LiveEventTracker.trackUnsubscribeFailed();
                    } else {
                        LiveEventTracker.trackSubscribeFailed();
                    }
                }
            });
            return;
        }

        subscribe(source);
    }

    /**
     * Swaps the button for the spinner. The button becomes INVISIBLE rather than GONE, so it keeps
     * its space in the layout.
     */
    private void setSubscribeLoading(boolean loading) {
        subscribeLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        subscribeButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Starts a subscribe or unsubscribe request according to the current state. It sets
     * isSubscribing, so login broadcasts are ignored until onSubscribeResult or onSubscribeChanged
     * clears it. The source is kept in subscribeSource for the subscribe success event.
     */
    private void subscribe(final String source) {
        isSubscribing = true;
        subscribeSource = source;
        subscribeButton.setEnabled(false);
        setSubscribeLoading(true);

        if (liveInfo.channel.subscribed) {
            SubscribeApi.unsubscribe(liveInfo.channel.channelId, new SubscribeApi.SubscribeCallback() {
                @Override
                public void onSuccess(String message) {
                    // The count is adjusted locally rather than fetched again;
                    // refreshSubscriberCount in onSubscribeChanged redraws it.
                    liveInfo.channel.subscriberCount--;

                    onSubscribeChanged(true);
                    ToastUtils.show(appstacks.message.R.style.MessageCenterTheme);

                    LiveEventTracker.trackUnsubscribeSuccess();

                    AnalyticsTracker.trackSubscribeResult(source, liveInfo.videoId, liveInfo.channel.channelId, liveInfo.channel.isOfficial(), false);
                }

                @Override
                public void onFailure(boolean networkError) {
                    // On failure onSubscribeChanged(false) sets the state back to subscribed.
                    onSubscribeChanged(false);
                    ToastUtils.show(appstacks.message.R.style.Widget_Compat_NotificationActionText);

                    LiveEventTracker.trackUnsubscribeFailed();
                }
            });

            LiveEventTracker.trackUnsubscribeClick(source);
            AnalyticsTracker.trackSubscribeClick(source, false);
        } else {
            // When SubscribeChecker.isSubscribed returns false, no request is sent. The state is
            // written back as unsubscribed with subscribeDisabled unchanged, which also ends the
            // loading state and clears isSubscribing.
            if (!SubscribeChecker.isSubscribed(this, liveInfo.channel.channelId)) {
                onSubscribeResult(false, liveInfo.channel.subscribeDisabled);
                return;
            }

            SubscribeApi.subscribe(liveInfo.channel.channelId, new SubscribeApi.SubscribeCallback() {
                @Override
                public void onSuccess(String message) {
                    liveInfo.channel.subscriberCount++;

                    onSubscribeResult(true, false);
                    ToastUtils.show(R.string.durec_success_to_subscribed_youtuber);

                    LiveEventTracker.trackSubscribeSuccess();
                    LiveEventTracker.trackSubscribe(liveInfo.videoId, liveInfo.channel.channelId, subscribeSource, liveInfo.channel.isOfficial());
                    LiveActionTracker.trackSubscribed(liveInfo.videoId, liveInfo.channel.channelId);

                    AnalyticsTracker.trackSubscribeResult(source, liveInfo.videoId, liveInfo.channel.channelId, liveInfo.channel.isOfficial(), true);
                }

                @Override
                public void onFailure(boolean networkError) {
                    // A failure stores networkError as subscribeDisabled. A network failure
                    // therefore hides the subscribe layout until a reload or a login fetches the
                    // state again.
                    onSubscribeResult(false, networkError);
                    ToastUtils.show(R.string.durec_fail_to_subscribe);

                    LiveEventTracker.trackSubscribeFailed();
                }
            });
            LiveEventTracker.trackSubscribeClick(source);

            dismissSubscribeTip();

            AnalyticsTracker.trackSubscribeClick(source, true);
        }
    }

    /**
     * Ends a request by storing the result and whether subscribing is now disabled, then redraws
     * the count and the button. The state-change broadcast also uses it, passing true and false
     * for subscribed and enabled.
     */
    private void onSubscribeResult(boolean isSubscribed, boolean networkError) {
        isSubscribing = false;

        liveInfo.channel.subscribeDisabled = networkError;
        liveInfo.channel.subscribed = isSubscribed;

        refreshSubscriberCount();
        updateSubscribeButton();
    }

    /**
     * Ends an unsubscribe request. true stores the channel as not subscribed, which is the success
     * case; false stores it as still subscribed, which is the failure case. subscribeDisabled is
     * left as it was.
     */
    private void onSubscribeChanged(boolean networkError) {
        isSubscribing = false;

        liveInfo.channel.subscribed = !networkError;

        refreshSubscriberCount();
        updateSubscribeButton();
    }

    /**
     * Builds the share text from the title and either the channel's live URL for streams or the
     * watch URL for videos, followed by a download prompt and link, and passes it to ShareUtils.
     * The share event fires on every call; the success event fires only when a target is chosen.
     */
    private void shareLive() {
        String downloadText = getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored);
        String shareText;
        if (liveInfo.isLive) {
            String channelLiveUrl = "https://www.youtube.com/channel/" + liveInfo.channel.channelId + "/live";
            shareText = liveInfo.title + " : " + channelLiveUrl + " "
                    + getString(R.string.durec_live_detail_share_content, downloadText) + "http://link.example/download";
        } else {
            String videoUrl = "https://www.youtube.com/watch?v=" + liveInfo.videoId;
            shareText = getString(R.string.durec_feed_video_share_text, liveInfo.title, videoUrl, downloadText, "http://link.example/download");
        }

        ShareUtils.shareText(this, shareText, new ShareCallback() {
            @Override
            public void onShare(String channel, String appName, String packageName) {
                LiveEventTracker.trackShareSuccess(channel);
            }

            @Override
            public void onCancel() {
            }
        });

        LiveEventTracker.trackShare();
    }

    /**
     * Switches the comment field from InputType.TYPE_NULL to text input with a visible cursor,
     * first asking for login when needed. A failed login with code 1001 or 1005 shows the
     * need-login toast and reports a login prompt.
     */
    private void focusCommentInput() {
        YoutubeAccountManager accountManager = YoutubeAccountManager.getInstance(this);
        if (!accountManager.isLoggedIn()) {
            accountManager.requestLogin(new LoginCallback() {
                @Override
                public void onLoginSuccess() {
                    commentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    commentEdit.setCursorVisible(true);
                }

                @Override
                public void onLoginFailed(int errorCode) {
                    if (errorCode == 1001 || errorCode == 1005) {
                        ToastUtils.show(R.string.durec_need_log_in_to_comment);
                        LiveEventTracker.trackLoginPrompt("page", " Not login");
                    }
                }
            });
            return;
        }

        commentEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        commentEdit.setCursorVisible(true);
    }

    /**
     * With a network, it shows the content panel again, re-enables commenting, resets
     * infoLoadCount and repeats the three channel lookups. For non-live content it also reloads
     * the video comments. The refresh event is reported whether or not a network was found.
     */
    private void reloadContent() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            contentPanel.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            commentEdit.setEnabled(true);

            infoLoadCount = 0;
            loadSubscribeState();
            loadSubscriberCount();
            loadChannelInfo();

            if (!liveInfo.isLive) {
                commentView.loadComments(liveInfo.videoId);
            }
        }

        LiveEventTracker.trackRefresh();
    }

    private boolean isLoggedIn() {
        return YoutubeAccountManager.getInstance(this).isLoggedIn();
    }

    /**
     * Creates the receiver whose three callbacks decide playback by comparing the new connectivity
     * with lastNetworkType, then registers it and calls checkNetwork. onResume and onPause switch
     * it on and off with setActive, and onDestroy unregisters it.
     */
    private void initNetworkMonitor() {
        networkMonitor = new NetworkChangeReceiver() {
            @Override
            protected void onMobileConnected() {
                // Opening the page on mobile data: if the mobile-data dialog was never answered,
                // it is shown. Otherwise, when the video is not loaded and the stored choice is 1,
                // as written by the watch button, the video is marked for loading in onResume.
                if (lastNetworkType == null) {
                    Logger.log("lda", "在移动网络下，进入该界面");
                    if (!AppSettings.isMobileDialogShown()) {
                        Logger.log("lda", "  之前没有弹出过移动网络对话框");
                        showMobileNetworkDialog(LiveDetailActivity.this);
                    } else {
                        Logger.log("lda", "  之前弹出过移动对话框");
                        if (!videoLoaded) {
                            if (AppSettings.getLastMobileChoice() == 1) {
                                Logger.log("lda", "  用户之前点击的观看：");
                                needInitialPlay = true;
                            } else {
                                Logger.log("lda", "  用户之前点击的取消,不做处理");
                            }
                        }
                    }
                } else if (lastNetworkType == 1 || lastNetworkType == -1) {
                    // Switching onto mobile data: if the dialog was never answered, the player is
                    // paused or reset and the dialog is shown. If the stored choice is 0, as
                    // written by the cancel path, the player is paused and reset with a toast.
                    // With choice 1, playback continues.
                    Logger.log("lda", "wifi 切换到 mobile / 无效网络切换到mobile");
                    if (!AppSettings.isMobileDialogShown()) {
                        Logger.log("lda", "未展示过移动网络对话框");
                        if (videoLoaded) {
                            Logger.log("lda", "视频已经加载,暂停");
                            pausePlayer();
                        } else {
                            stopPlayer();
                        }
                        Logger.log("lda", "展示移动网络对话框");
                        showMobileNetworkDialog(LiveDetailActivity.this);
                        needInitialPlay = false;
                    } else {
                        Logger.log("lda", "展示过移动网络对话框");

                        int lastChoice = AppSettings.getLastMobileChoice();
                        // 看过对话框,上次展示点击的是哪个
                        if (lastChoice == 0) { // 取消
                            Logger.log("lda", "  上次点击的是cancel");
                            ToastUtils.showLong(R.string.durec_use_mobile_network_prompt);
                            if (videoLoaded) {
                                pausePlayer();
                            }
                            stopPlayer();
                            needInitialPlay = false;
                        } else if (lastChoice == 1) { // 观看
                            Logger.log("lda", "  上次点击的是观看");
                        }
                    }
                } else if (lastNetworkType == 4) {
                    Logger.log("lda", "之前的网络和现在的都是移动网络");
                }

                lastNetworkType = 4;
            }

            @Override
            protected void onWifiConnected() {
                if (lastNetworkType == null) {
                    Logger.log("lda", "第一次进入网络是wifi");
                } else if (lastNetworkType == 4 || lastNetworkType == -1) {
                    // Arriving on Wi-Fi from mobile data or from no network closes an open
                    // mobile-data dialog and turns autoplay on unless the user paused. It then
                    // reloads an unloaded video or resumes the loaded one. Every Wi-Fi callback
                    // sets needInitialPlay.
                    Logger.log("lda", "mobile切wifi / 无效网络切换到wifi");
                    if (isMobileDialogShowing) {// 移动网络对话框正在显示
                        customDialog.dismiss();
                    }
                    if (pausedByUser) {
                        player.setAutoPlay(false);
                    } else {
                        player.setAutoPlay(true);
                    }

                    if (!videoLoaded) {
                        stopPlayer();
                        player.play();
                        playPlayerVideo();
                    } else {
                        player.play();
                    }
                } else if (lastNetworkType == 1) {
                    Logger.log("lda", "之前和当前的网络是wifi");
                }
                needInitialPlay = true;
                lastNetworkType = 1;
            }

            @Override
            protected void onNetworkUnavailable() {
                // Losing the network shows an error toast for each known previous state, and
                // needInitialPlay is always cleared so onResume does not reload while offline.
                if (lastNetworkType == null) {
                    Logger.log("lda", "无效网络进入该界面");
                    ToastUtils.showLong(R.string.durec_network_error);

                    LiveEventTracker.trackPlayerError("当前网络不可用");
                } else if (lastNetworkType == 4) {
                    Logger.log("lda", "mobile切换到无效网络");
                    ToastUtils.showLong(R.string.durec_network_error);
                } else if (lastNetworkType == 1) {
                    Logger.log("lda", "wifi切换的无效网络");
                    ToastUtils.showLong(R.string.durec_network_error);
                }
                lastNetworkType = -1;
                needInitialPlay = false;
            }
        };
        networkMonitor.register(this);
        networkMonitor.checkNetwork(this);
    }

    /**
     * Asks whether to watch over mobile data. Watching loads or resumes the video and stores
     * choice 1; cancelling pauses and resets the player and stores 0. Both buttons mark the dialog
     * as shown, but a cancel by other means only stores the choice, so the dialog is offered again
     * next time.
     */
    private void showMobileNetworkDialog(final Context context) {
        // onWifiConnected reads this flag to dismiss the dialog when Wi-Fi returns while it is
        // open.
        isMobileDialogShowing = true;
        View v = LayoutInflater.from(context).inflate(android.support.v7.appcompat.R.id.custom, null);
        ((TextView) v.findViewById(R.id.emoji_title)).setVisibility(View.GONE);
        TextView message = ((TextView) v.findViewById(R.id.emoji_message));
        ImageView icon = ((ImageView) v.findViewById(R.id.emoji_icon));
        message.setText(R.string.durec_mobile_network_watch_video_prompt);
        icon.setImageResource(R.drawable.durec_emoji_dialog_warn);

        customDialog = new CustomDialog.DialogBuilder(context).setView(v).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (videoLoaded) {
                    pausePlayer();
                }
                stopPlayer();
                AppSettings.setMobileChoice(0);
                dialog.dismiss();
                isMobileDialogShowing = false;
                needInitialPlay = false;
            }
        }).setPositiveButton(appstacks.message.R.style.Theme_AppCompat_Light_Dialog_MinWidth, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!videoLoaded) {
                    player.setAutoPlay(true);
                    player.play();
                    playPlayerVideo();
                    needInitialPlay = true;
                } else {
                    player.play();
                }

                AppSettings.setMobileChoice(1);
                AppSettings.setMobileDialogShown(true);
                dialog.dismiss();
                isMobileDialogShowing = false;
            }
        }).setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.setMobileDialogShown(true);
                dialog.cancel();
            }
        }).create();

        customDialog.show();
    }

    /**
     * Watches the decor view for the soft keyboard. While the keyboard is open the donate button
     * is hidden. When it closes, a reply typed in the playback comment view is discarded unless a
     * send is in progress, the soft input mode returns to hidden, and the donate button is shown
     * again if allowed.
     */
    private void initKeyboardWatcher() {
        keyboardWatcher = new KeyboardWatcher(getWindow().getDecorView());
        keyboardWatcher.setListener(new KeyboardWatcher.Listener() {
            @Override
            public void onKeyboardShown() {
                keyboardShown = true;
                setDonateVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden() {
                keyboardShown = false;

                if (commentView != null) {
                    if (!isSendingComment && commentView.hasPendingInput()) {
                        updateCommentHint();
                        commentEdit.setText("");
                    }
                }

                setSoftInputHidden();

                setDonateVisibility(View.VISIBLE);
            }
        });
        keyboardWatcher.start();
    }

    private void playPlayerVideo() {
        if (player != null) {
            player.onVideoIdLoaded(liveInfo.videoId);
        }
    }

    /**
     * Pauses the player and stores its current position in playbackPositionMs, which onVideoLoaded
     * uses to seek after a reload.
     */
    private void pausePlayer() {
        if (player != null) {
            player.pause();

            playbackPositionMs = player.getCurrentTimeMs();
        }
    }

    /**
     * Resets the player and marks the video unloaded, so the next play tap or resume loads it
     * again through playPlayerVideo.
     */
    private void stopPlayer() {
        if (player != null) {
            player.reset();
        }
        videoLoaded = false;
    }

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter("action_youtube_login");
        filter.addAction("action_subscribe_state_change");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }

    /**
     * Switches the network monitor back on. When a load is pending, the user has not paused and
     * playback is not complete, it resets the player and loads the video again with autoplay.
     * onPause marked the video unloaded, so this reload ends in onVideoLoaded seeking to the
     * position pausePlayer saved.
     */
    @Override
    protected void onResume() {
        networkMonitor.setActive(true);
        if (player != null) {
            Logger.log("lda",
                    "Activity resume:\nneedInitial:" + needInitialPlay + " pausedByUser:" + pausedByUser + " isCompleted:" + player.isCompleted());
            if (needInitialPlay && !pausedByUser && !player.isCompleted()) {
                player.setAutoPlay(true);
                stopPlayer();
                player.play();
                playPlayerVideo();
            }
        }

        super.onResume();
    }

    /**
     * Switches network callbacks off, marks the video unloaded and, unless playback completed,
     * saves the position. Because the video is now marked unloaded, the next play tap reloads it.
     */
    @Override
    protected void onPause() {
        Logger.log("lda", "Activity pause");
        networkMonitor.setActive(false);
        videoLoaded = false;

        if (player != null && !player.isCompleted()) {
            pausePlayer();
        }
        super.onPause();
    }

    /**
     * Connects the live chat callback and starts the sender when live chat exists, starts viewer
     * counting, and re-applies the fullscreen recorder state, which onStop always resets.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (commentSender != null) {
            commentSender.setCallback(commentCallback);
            commentSender.start();
        }

        startViewerCount();

        if (isFullscreen) {
            RecorderState.inFullscreen = true;
            hideRecorderControls();
        } else {
            RecorderState.inFullscreen = false;
        }
    }

    /**
     * Creates the ViewerCountTracker once and starts it on every onStart; onStop stops it and
     * onDestroy releases it.
     */
    private void startViewerCount() {
        if (viewerCountTracker == null) {
            viewerCountTracker = new ViewerCountTracker(liveInfo.videoId);
            viewerCountTracker.setListener(new ViewerCountTracker.ViewerCountListener() {
                @Override
                public void onViewerCountChanged(String countString, boolean isLive) {
                    String message;

                    if (isLive) {
                        player.setChannelName(countString);

                        message = getString(R.string.durec_number_watcher, countString);
                        viewerCountText.setText(message);
                    } else {
                        message = getString(R.string.durec_number_view, countString);
                        viewerCountText.setText(message);
                    }

                    // When a stream the page treated as live is reported as not live, the comment
                    // area switches to video comments. isLive is updated afterwards, so the switch
                    // happens only once.
                    if (!isLive && liveInfo.isLive) {
                        switchToVideoComments();
                    }
                    liveInfo.isLive = isLive;
                }
            });
        }
        viewerCountTracker.start();
    }

    /**
     * Replaces live chat with playback comments. It removes the chat view, releases the sender so
     * onStart and onStop skip it, builds the comment view, updates the hint and puts the player in
     * its non-live layout.
     */
    private void switchToVideoComments() {
        chatContainer.removeView(chatListView);
        chatListView = null;

        if (commentSender != null) {
            commentSender.release();
            commentSender = null;
        }

        showVideoComments();
        updateCommentHint();

        player.exitFullscreenLayout(false);
    }

    /**
     * Stops chat polling and viewer counting, clears the fullscreen recorder flag and, unless
     * DuRecorderApplication reports stopped, shows the recorder controls again.
     */
    @Override
    protected void onStop() {
        Logger.log("lda", "Activity stop");
        super.onStop();

        if (commentSender != null) {
            commentSender.stop();
        }

        if (viewerCountTracker != null) {
            viewerCountTracker.stop();
        }

        RecorderState.inFullscreen = false;
        if (!DuRecorderApplication.isStopped()) {
            showRecorderControls();
        }
    }

    /**
     * Requests landscape or portrait. It uses the sensor variant when system rotation is on, so
     * the device can flip between the two landscape or the two portrait sides.
     * autoOrientationPending then lets the auto-rotate listener return control to the sensor once
     * the device matches.
     */
    private void setOrientation(boolean landscape) {
        if (landscape) {
            if (rotationEnabled) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (rotationEnabled) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        autoOrientationPending = true;
    }


    /**
     * Sets fullscreen from the resulting orientation, whether it came from setOrientation or from
     * the sensor. Landscape fills the player and hides the page input; portrait restores them and
     * refocuses the comment field. panelHelper is checked for null because it is created late in
     * initViews.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log("lda", "当前屏幕方向:" +
                newConfig.orientation + " 当前Activity方向:" + getRequestedOrientation());

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            player.setFullscreen(true);
            if (panelHelper != null) {
                panelHelper.hidePanelForInput();
            }
            setFullscreen(true);
        } else {
            player.setFullscreen(false);
            if (panelHelper != null) {
                panelHelper.showPanelForInput();
            }
            commentEdit.requestFocus();
            setFullscreen(false);
        }
    }

    /**
     * Observes the system auto-rotate setting. Turning it on starts the auto-rotate listener.
     * Turning it off stops the listener and converts a sensor-based request into the fixed
     * orientation it covers.
     */
    private void startRotationLock() {
        rotationLockObserver = new RotationLockObserver(new Handler(), this);
        rotationLockObserver.setListener(new RotationLockObserver.OnRotationLockChangedListener() {
            @Override
            public void onRotationLockChanged(boolean enabled) {
                rotationEnabled = enabled;
                Logger.log("lda", "屏幕旋转开关为:" +enabled);
                if (enabled) {
                    startAutoRotate();
                } else {
                    stopAutoRotate();
                    restoreRequestedOrientation();
                }
            }

            /**
             * 将已经被设置的横竖屏参数还原
             */
            private void restoreRequestedOrientation() {
                Logger.log("lda", "关闭旋转后，将横竖屏参数还原不依赖重力感应");

                int orientation = getRequestedOrientation();
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        rotationLockObserver.start();
    }

    private void stopRotationLock() {
        if (rotationLockObserver != null) {
            rotationLockObserver.stop();
        }
    }

    /**
     * Each call creates a new AutoRotateListener. Orientation reports are acted on only while
     * system rotation is on and an explicit orientation request is pending.
     */
    private void startAutoRotate() {
        autoRotateListener = new AutoRotateListener(this);
        autoRotateListener.setListener(new AutoRotateListener.OnOrientationChangedListener() {
            @Override
            public void onOrientationChanged(int rotation) {
                if (!rotationEnabled) {
                    return;
                }
                if (!autoOrientationPending) {
                    return;
                }

                handleOrientation(rotation);
            }

            // In landscape, a reported rotation of 0 or 180 clears the pending flag and sets
            // SCREEN_ORIENTATION_UNSPECIFIED; in portrait, 90 or 270 does the same. Any other
            // value leaves the forced orientation in place.
            private void handleOrientation(int rotation) {
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (rotation == 0 || rotation == 180) {
                        Logger.log("lda", "手动横屏后，满足条件，将screenOrientation重新设置为unspecified");
                        autoOrientationPending = false;

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (rotation == 90 || rotation == 270) {
                        Logger.log("lda", "手动竖屏后，满足条件，将screenOrientation重新设置为unspecified");
                        autoOrientationPending = false;
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
            }

        });
        autoRotateListener.start();
    }

    private void stopAutoRotate() {
        if (autoRotateListener != null) {
            autoRotateListener.stop();
        }
    }

    /**
     * Releases everything the page started and reports the accumulated watch time.
     * SubscribeApi.cancelAll drops outstanding subscription calls before the receivers are
     * removed.
     */
    @Override
    protected void onDestroy() {
        Logger.log("lda", "Activity destroy");

        dismissSubscribeTip();

        if (networkMonitor != null) {
            networkMonitor.unregister(this);
        }

        reportWatchTime();

        if (commentSender != null) {
            commentSender.release();
            commentSender = null;
        }

        if (viewerCountTracker != null) {
            viewerCountTracker.release();
        }

        if (keyboardWatcher != null) {
            keyboardWatcher.stop();
        }

        SubscribeApi.cancelAll();

        unregisterLoginReceiver();
        stopRotationLock();
        stopAutoRotate();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first back press in fullscreen only requests portrait. Once onConfigurationChanged
        // leaves fullscreen the counter is back at 0, so the next press leaves the page.
        if (player != null && backPressCount == 0 && isFullscreen) {
            setOrientation(false);
            backPressCount++;
        } else {
            super.onBackPressed();
            backPressCount = 0;
        }
    }

    /**
     * Reports nothing when no interval was closed. The event key joins the video id, the channel
     * id, live or video, and 0 for official channels or 1 otherwise. The duration event is capped
     * at 86400 seconds: 90061000 ms becomes 90061 s, then 86400.
     */
    private void reportWatchTime() {
        if (totalWatchTime > 0) {
            LiveEventTracker.trackWatchTime(liveInfo.videoId + "_"+liveInfo.channel.channelId+"_"+(liveInfo.isLive ? "live" : "video") +
                    (liveInfo.channel.isOfficial() ? "0" : "1"), totalWatchTime);
            LiveActionTracker.trackWatchDuration(liveInfo.videoId, Math.min(totalWatchTime / 1000,
                    24 * 60 * 60));

            AnalyticsTracker.trackWatchTime(liveInfo.videoId, liveInfo.isLive, liveInfo.channel.name,
                    totalWatchTime / 1000 );
        }
        totalWatchTime = 0;
    }

    /**
     * Opens the page with source value -1.
     */
    public static void start(Context context, Bundle bundle) {
        startFrom(context, bundle, -1);
    }

    /**
     * The bundle must hold the liveInfo parcelable that parseLiveInfo reads; with a null bundle
     * the page finishes at once. sourceType becomes the from extra.
     */
    public static void startFrom(Context context, Bundle bundle, int sourceType) {
        Intent intent = new Intent(context, LiveDetailActivity.class);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }

        intent.putExtra("from", sourceType);
        context.startActivity(intent);
    }

    /**
     * Joins the video id, channel id, source and the 0 or 1 official marker with underscores, for
     * example v1_c1_page_0 for an official channel. It also reports the source together with the
     * live flag. Called after each successfully sent comment.
     */
    public void reportLeave(String from) {
        LiveEventTracker.trackLeave(""+liveInfo.videoId + "_" + liveInfo.channel.channelId + "_" +
                from + "_" + (liveInfo.channel.isOfficial() ? "0" : "1"));
        AnalyticsTracker.trackLeave(from, liveInfo.isLive);
    }

    @Override
    public String getPageName() {
        return "直播详情页";
    }

    /**
     * Hides the donate button and fetches donate info. Only a success stores the info and counts
     * toward infoLoadCount, so a failure leaves donate hidden.
     */
    private void loadChannelInfo() {
        setDonateVisibility(View.GONE);
        DonateApi.fetchDonateInfo(liveInfo.channel.channelId, new DonateApi.DonateCallback() {
            @Override
            public void onSuccess(DonateInfo donateInfo) {
                liveInfo.channel.donateInfo = donateInfo;
                infoLoadCount++;

                updateSubscribeVisibility();
            }

            @Override
            public void onFailure(VolleyError error) {

            }
        });
    }

    /**
     * Once both lookups have answered and donate is usable, this shows the donate button and
     * enables fullscreen in the player. Until then, or when donate is unavailable, both stay off.
     */
    private void updateSubscribeVisibility() {
        if (canShowSubscribe()) {
            setDonateVisibility(View.VISIBLE);
            player.setFullscreenEnabled(true);
        } else {
            setDonateVisibility(View.GONE);
            player.setFullscreenEnabled(false);
        }
    }

    /**
     * Hiding takes effect at once. Showing is refused unless canShowSubscribe passes; otherwise it
     * is delayed by 200 ms and skipped if the keyboard opened in the meantime.
     */
    private void setDonateVisibility(int visibleOrGone) {
        final int v = visibleOrGone;
        if (visibleOrGone == View.VISIBLE) {
            if (!canShowSubscribe()) return;
            donateButton.postDelayed(() -> {
                // donate and keyboard will appear at the same time
                // must check keyboard again
                if (!keyboardShown) {
                    donateButton.setVisibility(v);
                }
            }, 200);
        } else {
            donateButton.setVisibility(visibleOrGone);
        }
    }

    /**
     * True only when at least two lookups have answered, subscribing is not disabled, and donate
     * info is present, enabled and has a URL. Example: the subscription state answered (count 1),
     * then donate succeeded (count 2) with enabled info and a URL, so the result is true.
     */
    private boolean canShowSubscribe() {
        DonateInfo donateInfo = liveInfo.channel.donateInfo;
        return (infoLoadCount >= 2) && !liveInfo.channel.subscribeDisabled &&
                (donateInfo != null && donateInfo.enabled) && !TextUtils.isEmpty(donateInfo.url);
    }

    /**
     * Skips the tip when subscribing is disabled or the user is already subscribed. Otherwise a
     * SubscribePromptTimer calls showSubscribeTip later.
     */
    private void scheduleSubscribeTip() {
        if (liveInfo.channel.subscribeDisabled || liveInfo.channel.subscribed) {
            return;
        }
        subscribePromptTimer = new SubscribePromptTimer();
        subscribePromptTimer.start(() -> showSubscribeTip());
    }

    /**
     * In fullscreen the tip is anchored below the player's subscribe view, and the controller is
     * shown first. Otherwise the tip is anchored below the page subscribe button.
     */
    private void showSubscribeTip() {
        subscribeTip = new FloatingGuide(this);
        FloatingGuide.GuideItem item = new FloatingGuide.GuideItem.GuideItemBuilder()
                .setText(getString(R.string.durec_subscribe_streamer))
                .setGravity(Gravity.BOTTOM).build();

        if (isFullscreen) {
            item.setTargetView(player.getSubscribeView());
            player.showController();
            subscribeTip.setFullscreenMode(true);
        } else {
            item.setTargetView(subscribeButton);
        }

        subscribeTip.addItem(item);
        subscribeTip.show();
    }

    /**
     * Stops a pending timer and dismisses a visible tip. Either may be null when nothing was
     * scheduled or shown.
     */
    private void dismissSubscribeTip() {
        if (subscribePromptTimer != null) {
            subscribePromptTimer.stop();
        }

        if (subscribeTip != null) {
            subscribeTip.dismiss();
        }
    }

    /**
     * Decides whether comment input appears as the page edit panel or as the player's controls. It
     * uses three flags: chat mode (liveChatEnabled at creation), whether the page panel is on
     * screen (portrait), and whether comments are enabled. Without chat mode, neither input is
     * shown.
     */
    class PanelVisibilityHelper {

        private boolean isFullscreenState;
        private boolean isPanelShown = true;
        private boolean isCommentEnabled = true;

        void setFullscreenState(boolean liveMode) {
            isFullscreenState = liveMode;

            if (!isFullscreenState) {
                hideEditPanel();
                hidePlayerControls();
            }
        }

        /**
         * Called for landscape: hides the edit panel and moves input into the player when chat
         * mode and comments allow it.
         */
        void hidePanelForInput() {
            isPanelShown = false;
            hideEditPanel();
            if (isFullscreenState && isCommentEnabled) {
                showPlayerControls();
            }
        }

        /**
         * Called for portrait: shows the edit panel when allowed and always hides the player's
         * comment controls.
         */
        void showPanelForInput() {
            isPanelShown = true;
            if (isFullscreenState && isCommentEnabled) {
                showEditPanel();
            }
            hidePlayerControls();
        }

        void disableComments() {
            isCommentEnabled = false;
            hideEditPanel();
            hidePlayerControls();
        }

        /**
         * Restores whichever input matches the current orientation, but only in chat mode.
         */
        void enableComments() {
            isCommentEnabled = true;
            if (isFullscreenState) {
                if (isPanelShown) {
                    showEditPanel();
                } else {
                    showPlayerControls();
                }
            }
        }
    }

    /**
     * Shared toasts and analytics for the live chat callbacks; the anonymous subclass in
     * showLiveChat supplies the loading callbacks. A sent comment is reported and also recorded as
     * a leave event through reportLeave.
     */
    abstract class CommentCallbackAdapter implements CommentCallback {
        @Override
        public void onCommentsDisabled() {
            ToastUtils.show(appstacks.message.R.style.TextAppearance_AppCompat);
        }

        @Override
        public void onCommentDeleteFailed() {
            ToastUtils.show(R.string.durec_fail_to_delete_comment);
        }

        @Override
        public void onCommentSendFailed(String from) {
            ToastUtils.show(R.string.durec_fail_to_send_comment);
            LiveEventTracker.trackCommentSendFailed(from);
        }

        @Override
        public void onCommentSent(String from) {
            LiveActionTracker.trackCommentSent(liveInfo.videoId, liveInfo.channel.channelId);
            reportLeave(from);
        }
    }
}
