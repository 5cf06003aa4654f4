/*
 * Plays one video, or a cached playlist of feed videos, in an embedded YouTube player and shows
 * its title, description, an optional app-promotion card and an optional uploader card below it.
 * parseIntent fills the fields from intent extras or from the playlist item at playIndex. onCreate
 * then wires the player listeners, binds the views and registers a network receiver whose
 * callbacks decide whether to start, pause or release playback and whether to ask about mobile
 * data. The flags videoLoaded, needInitial, pausedByUser, playerInitialized and fullscreen are
 * shared by player callbacks, network callbacks, dialog buttons and lifecycle methods, and
 * onResume reloads the video when needInitial allows it. Play time is summed between PLAYING and
 * PAUSED/STOP transitions and reported when the video is switched or the activity is destroyed.
 */
package com.dravelor.recorder.screen.recorder.main.videos.youtube.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import unnamed.ImageLoader;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.audio.videoeditor.module.share.callback.ShareCallback;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.common.AppPromotion;
import com.dravelor.recorder.screen.recorder.main.common.CircleTransformation;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.main.scene.result.extrainfo.data.AppRecommend;
import com.dravelor.recorder.screen.recorder.main.videos.feed.FeedVideo;
import com.dravelor.recorder.screen.recorder.main.videos.feed.FeedVideoStats;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.PlaylistCache;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.controller.PlayerController;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.network.NetworkChangeReceiver;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.player.BaseYouTubePlayer;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.player.DuYouTubePlayer;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.PackageUtils;
import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;

import java.util.List;

public class YouTubePlayerActivity extends BaseActivity {

    private static final String TAG = "CustomYouTubePlayer";

    /**
     * Stays true until the first PLAYING state. It makes the success events fire once, and it
     * labels later failures "beginning" or "middle".
     */
    private boolean firstPlay = true;
    /**
     * elapsedRealtime of the last switch to PLAYING. Zero means no interval is open, and every
     * closing path checks for that before adding to totalPlayTime.
     */
    private long playStartTime = 0;
    /**
     * Milliseconds of play summed over closed intervals. Only reportPlayDuration resets it, and
     * only after it has been reported.
     */
    private long totalPlayTime = 0;
    /**
     * Mirrors the player's fullscreen state. It is written last in setFullscreenLayout, and the
     * initial value is applied again once player initialization succeeds.
     */
    private boolean fullscreen;
    private LinearLayout rootLayout;
    private String videoPath;
    private DuYouTubePlayer player;
    /**
     * Position to restore on the next load. It comes from a playlist item's saved seconds or from
     * pausePlayer, and onVideoLoaded consumes it only when it falls inside the video's duration.
     */
    private int seekPositionMs;
    private String title;
    private String description;
    private TextView titleView;
    private TextView descView;
    private ImageView shareView;
    private CardView appCard;
    private AppRecommend appRecommend;
    private ScrollView contentScroll;
    /**
     * Set by onVideoLoaded and cleared on a video error and in onPause. It chooses between a plain
     * play() and a full reload through startPlayback.
     */
    private boolean videoLoaded;
    private NetworkChangeReceiver networkReceiver;
    // Last seen network: 1 = wifi, 4 = mobile, -1 = unavailable
    private Integer lastNetworkType;
    private CustomDialog networkDialog;
    /**
     * When true, onResume releases the player and loads the video again, unless the user paused or
     * the video has completed. Wifi, the dialog's confirm button and a play click on an unloaded
     * video set it; cancel paths and loss of network clear it.
     */
    private boolean needInitial;
    private boolean dialogShowing;
    private boolean pausedByUser;

    private CardView userCard;
    private String from;
    private int userId;
    private String userName;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView videoCountView;
    private String avatarUrl;
    private int videoCount;
    /**
     * Stays -1 unless a playlist item or a feed extra sets it. reportPlayDuration records
     * per-video stats only when it is positive.
     */
    private int videoId = -1;
    private String labelName;

    private List<FeedVideo> playlist;
    private int playIndex;
    private boolean playerInitialized = false;

    /**
     * Returns false only when the intent or its data URI is null, and onCreate then finishes.
     * Otherwise it fills either the single-video fields from extras or the playlist fields.
     */
    private boolean parseIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }

        from = intent.getStringExtra("from");

        long playlistKey = intent.getLongExtra("playlist_key", -1);
        // The cached playlist entry is removed right after it is read, so the key is used once.
        if (playlistKey > 0) {
            playlist = PlaylistCache.get(playlistKey);
            PlaylistCache.remove(playlistKey);
        }
        // The index defaults to 0. An out-of-range index makes loadFeedItem do nothing, which
        // leaves videoPath unset.
        playIndex = intent.getIntExtra("play_index", 0);

        // With no usable playlist, the data URI itself is the video path, and the metadata come
        // from extras.
        if (playlist == null || playlist.isEmpty()) {
            Logger.debug(TAG, "Host:" + uri.getHost() + " " + uri.getQueryParameter("v"));
            videoPath = uri.toString();
            Logger.debug(TAG, "Video path;" + videoPath);
            title = intent.getStringExtra("title");
            description = intent.getStringExtra("description");

            boolean hasAppRecommend = intent.getBooleanExtra("has_app_recommend", false);
            String appPkg = intent.getStringExtra("app_pkg");
            // The promotion card is built only when the flag is set and the promoted package is
            // not installed. This happens only in the single-video branch, so playlists never show
            // it.
            if (hasAppRecommend && !PackageUtils.isAppInstalled(this, appPkg)) {
                appRecommend = new AppRecommend();
                appRecommend.action = new AppRecommend.Action();
                appRecommend.action.listener = new AppPromotion.PromotionClickListener();
                appRecommend.action.listener.url = intent.getStringExtra("app_url");
                appRecommend.iconUrl = intent.getStringExtra("app_icon");
                appRecommend.name = intent.getStringExtra("app_name");
                appRecommend.description = intent.getStringExtra("app_desc");
                appRecommend.showAdMark = intent.getBooleanExtra("show_ad_mark", false);
            }

            if (TextUtils.equals(from, "userVideo")) {
                userId = intent.getIntExtra("userId", 0);
                userName = intent.getStringExtra("userName");
                avatarUrl = intent.getStringExtra("avatarUrl");
                videoCount = intent.getIntExtra("videoCount", 0);
            }
        } else {
            loadFeedItem();
        }

        // This runs after loadFeedItem. For a feed source the video_id extra therefore replaces
        // the playlist item's id, for example item id 57 becomes -1 when the extra is missing.
        if (TextUtils.equals(from, "videoFeed")) {
            labelName = intent.getStringExtra("labelName");
            videoId = intent.getIntExtra("video_id", -1);
        }

        return true;
    }

    /**
     * Copies the item at playIndex into the current-video fields. For an out-of-range index it
     * keeps the previous values. Saved seconds become milliseconds: 42 becomes 42000.
     */
    private void loadFeedItem() {
        if (playlist != null && playIndex >= 0 && playIndex < playlist.size()) {
            FeedVideo item = playlist.get(playIndex);
            videoPath = item.videoUrl;
            Logger.debug(TAG, "Video path;" + videoPath);
            title = item.title;
            description = item.description;
            seekPositionMs = item.lastPositionSeconds * 1000;
            videoId = item.id;
        }
    }

    /**
     * True only at index 1 or higher. At index 0, for example, the previous control is disabled.
     */
    private boolean hasPrevious() {
        return playlist != null && !playlist.isEmpty() && playIndex > 0;
    }

    /**
     * True only while a later item exists. With 3 items, index 1 gives true and index 2 gives
     * false.
     */
    private boolean hasNext() {
        return playlist != null && !playlist.isEmpty() && playIndex >= 0 && playIndex < playlist.size() - 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen window flag is added before super.onCreate and setContentView, so the
        // window starts without the status bar.
        if (ScreenUtils.shouldUseFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_youtube_player_activity);
        if (!parseIntent(getIntent())) {
            finish();
            return;
        }
        // Without the YouTube app installed, the URL is handed to PackageUtils.openUrl and the
        // activity closes before any player setup.
        if (!PackageUtils.isAppInstalled(this, "com.google.android.youtube")) {
            PackageUtils.openUrl(this, videoPath);
            finish();
            return;
        }

        reportEvent("play_youtube");

        // The network receiver is created after the player and the views because its callbacks use
        // both. The check right after registering is the one that finds lastNetworkType still
        // null.
        initPlayer();
        initViews();

        createNetworkReceiver();
        networkReceiver.register(this);
        networkReceiver.checkNetwork(this);
    }

    @Override
    public String getPageName() {
        return "YouTube视频播放页";
    }

    /**
     * Registers every player listener. None of them starts playback by itself; loading begins from
     * the network callbacks, the dialog, a play click or onResume.
     */
    private void initPlayer() {
        player = (DuYouTubePlayer) findViewById(R.id.durec_youtube_player);

        player.setOnFullscreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the player to change state. The layout change waits for
                // onFullscreenChanged.
                player.setFullscreen(!fullscreen);
                reportEvent("play_fullscreen");
            }
        });

        player.setOnInitialResultListener(new BaseYouTubePlayer.InitialResultListener() {
            @Override
            public void onInitialResult(YouTubeInitializationResult result) {
                // On success the remembered fullscreen state is applied again. On failure
                // playerInitialized is cleared, so switchVideo releases the player before
                // reloading.
                if (result == YouTubeInitializationResult.SUCCESS) {
                    player.setFullscreen(fullscreen);
                    playerInitialized = true;
                } else {
                    if (result != null) {
                        String name = result.name();
                        reportEvent("play_youtube_fail", name);
                        ToastUtils.show(getString(appstacks.message.R.style.Widget_AppCompat_RatingBar_Indicator,
                                new Object[]{name}));
                    } else {
                        reportEvent("play_youtube_fail");
                    }
                    playerInitialized = false;
                }
            }
        });
        player.setOnVideoLoadedListener(new BaseYouTubePlayer.VideoLoadedListener() {
            @Override
            public void onVideoLoaded() {
                // Load time is measured from the loadStartTime set in startPlayback.
                reportLoadTime();
                videoLoaded = true;
                // Example: a saved 42000 ms in a 300000 ms video seeks, clears the value, then
                // plays or pauses to match pausedByUser. A value at or past the duration is left
                // untouched.
                if (seekPositionMs > 0 && seekPositionMs < player.getDurationMs()) {
                    player.seekTo(seekPositionMs);
                    seekPositionMs = 0;
                    if (!pausedByUser) {
                        player.play();
                    } else {
                        player.pause();
                    }
                }
            }
        });
        player.setOnVideoErrorListener(new BaseYouTubePlayer.VideoErrorListener() {
            @Override
            public void onVideoError(String error) {
                // Clearing videoLoaded makes the next play click reload instead of calling play().
                videoLoaded = false;
                reportEvent("play_youtube_fail", error);
                if (TextUtils.equals(from, "videoFeed")) {
                    reportEvent("video_play_fail", (firstPlay ? "beginning" : "middle")
                            + "_" + error);
                }
            }
        });
        player.setOnFullscreenChangedListener(new BaseYouTubePlayer.FullscreenChangedListener() {

            @Override
            public void onFullscreenChanged(boolean fullscreen) {
                Logger.debug(TAG, "Fullscreen changed, fullscreen = " + fullscreen);
                // Resetting the count on every fullscreen change means the next back press in
                // fullscreen leaves fullscreen instead of closing the screen.
                backPressCount = 0;
                setFullscreenLayout(fullscreen);
            }
        });
        player.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreen) {
                    onBackPressed();
                } else {
                    finish();
                }
            }
        });
        player.setOnPlayClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "Play button clicked, isPlaying:" + player.isPlaying() + " videoLoaded:" + videoLoaded);
                // When loaded, the click toggles play and pause and records the user's choice.
                // When not loaded, it reloads with autoplay and sets needInitial so onResume also
                // reloads.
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
                    player.onVideoEnded();
                    startPlayback();
                    needInitial = true;
                    pausedByUser = false;
                }
            }
        });
        player.setOnPlayStateChangedListener(new BaseYouTubePlayer.PlayStateChangedListener() {
            @Override
            public void onPlayStateChanged(BaseYouTubePlayer.PlayerState state) {
                // The first PLAYING state reports success once; firstPlay then blocks repeats.
                if (state == BaseYouTubePlayer.PlayerState.PLAYING && firstPlay) {
                    reportEvent("play_youtube_suc");
                    if (TextUtils.equals(from, "videoFeed")) {
                        reportEvent("video_play_suc");
                    }
                    firstPlay = false;
                }
                // Example: PLAYING at 10000 ms and PAUSED at 25000 ms adds 15000 ms to the total.
                // The zero check ignores a PAUSED or STOP that has no open interval.
                if (state == BaseYouTubePlayer.PlayerState.PLAYING) {
                    playStartTime = SystemClock.elapsedRealtime();
                } else if ((state == BaseYouTubePlayer.PlayerState.PAUSED || state == BaseYouTubePlayer.PlayerState.STOP)
                        && playStartTime != 0) {
                    totalPlayTime += SystemClock.elapsedRealtime() - playStartTime;
                    playStartTime = 0;
                }
            }
        });
        player.setOnControllerVisibilityListener(new DuYouTubePlayer.ControllerVisibilityListener() {
            @Override
            public void onControllerVisibilityChanged(boolean shown) {
            }
        });
        player.setOnVideoCompletedListener(new BaseYouTubePlayer.VideoCompletedListener() {
            @Override
            public void onVideoCompleted() {
                // Completion only shows the next-video prompt with that item's title and cover.
                // The actual switch arrives through the VideoSwitchListener.
                if (TextUtils.equals(from, "videoFeed")) {
                    reportEvent("video_end", title + "_" + labelName);
                }
                if (hasNext()) {
                    FeedVideo next = playlist.get(playIndex + 1);
                    player.showNextVideoPrompt(next.title, next.coverUrl);
                    reportEvent("next_auto_show");
                }
            }
        });

        // The previous and next controls are enabled from the playlist position, and switchVideo
        // computes this again after every move.
        player.setNavigationEnabled(hasPrevious(), hasNext());
        player.setOnVideoSwitchListener(new PlayerController.VideoSwitchListener() {
            @Override
            public void onVideoSwitch(boolean next, int source) {
                // The index moves by one before switchVideo reads it. The source value only picks
                // the event: 1, 2, 3 or 4 map to the four events below, and any other value
                // reports nothing.
                playIndex = next ? playIndex + 1 : playIndex - 1;
                switchVideo();

                if (source == 1) {
                    reportEvent("video_play_previous");
                } else if (source == 2) {
                    reportEvent("video_play_next");
                } else if (source == 3) {
                    reportEvent("next_auto_click");
                } else if (source == 4) {
                    reportEvent("next_auto_play");
                }
            }
        });
        player.setOnAutoNextCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("next_auto_cancel");
            }
        });
    }

    /**
     * The open interval is closed and the old video's duration reported before loadFeedItem
     * replaces title and videoId, because the report uses both. Reversing the order would credit
     * the time to the new video.
     */
    private void switchVideo() {
        if (playStartTime != 0) {
            totalPlayTime += SystemClock.elapsedRealtime() - playStartTime;
            playStartTime = 0;
        }
        reportPlayDuration();
        loadFeedItem();
        showVideoInfo();

        player.setNavigationEnabled(hasPrevious(), hasNext());
        player.reset();
        player.setAutoPlay(true);

        // A player that is not initialized is released and reset before loading, which is the same
        // reload sequence onResume uses.
        if (!playerInitialized) {
            pausePlayback();
            player.onVideoEnded();
        }
        startPlayback();
    }

    /**
     * Reports only for feed sources with a nonzero total. Stats are stored in whole seconds, so
     * 15500 ms becomes 15. For other sources the total is never reset.
     */
    private void reportPlayDuration() {
        if (TextUtils.equals(from, "videoFeed") && totalPlayTime != 0) {
            EventReporter.report("feed_details", "videoplay_duration",
                    title + "_" + labelName, totalPlayTime);

            if (videoId > 0) {
                FeedVideoStats.recordPlayDuration(videoId, totalPlayTime / 1000);
            }
            totalPlayTime = 0;
        }
    }

    /**
     * Driven by the player's fullscreen callback. The window flag is toggled only when the app
     * does not already keep every screen fullscreen, so the flag added in onCreate is never
     * cleared. Orientation is forced, and the details area is hidden in fullscreen.
     */
    private void setFullscreenLayout(boolean fullscreen) {
        if (fullscreen) {
            if (!ScreenUtils.shouldUseFullscreen()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            contentScroll.setVisibility(View.GONE);
        } else {
            if (!ScreenUtils.shouldUseFullscreen()) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            contentScroll.setVisibility(View.VISIBLE);
        }
        adjustLayout(fullscreen ?
                Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
        this.fullscreen = fullscreen;
    }

    /**
     * Set in startPlayback and read by reportLoadTime.
     */
    private long loadStartTime = 0;

    /**
     * Records the load start and hands the path to the player. onVideoLoaded fires later when
     * loading finishes.
     */
    private void startPlayback() {
        loadStartTime = SystemClock.elapsedRealtime();
        player.onVideoIdLoaded(videoPath);
    }

    /**
     * Releases the player and marks it uninitialized. Callers follow with onVideoEnded and
     * startPlayback when they want a reload.
     */
    private void pausePlayback() {
        playerInitialized = false;
        player.release();
    }

    /**
     * Title and description are rendered as HTML. An empty value, or a description of the literal
     * "null", leaves the previous text in place, so after a switch an empty description keeps the
     * old one.
     */
    private void showVideoInfo() {
        if (!TextUtils.isEmpty(title)) {
            CharSequence text = formatHtml(title);
            titleView.setText(text);
        }
        if (!TextUtils.isEmpty(description) && !TextUtils.equals(description, "null")) {
            CharSequence text = formatHtml(description);
            descView.setText(text);
        }
        showUserInfo();
        showAppCard();
    }

    /**
     * Runs only for the userVideo source, the same condition under which initUserCard binds these
     * views.
     */
    private void showUserInfo() {
        if (!TextUtils.equals(from, "userVideo")) {
            return;
        }

        int size = getResources().getDimensionPixelSize(appstacks.message.R.id.msc_video_play);
        // The avatar is cropped to a circle, with the default icon shown while loading and on
        // error.
        ImageLoader.with(this).load(avatarUrl).placeholder(R.drawable.durec_live_default_icon_small)
                .error(R.drawable.durec_live_default_icon_small)
                .transform(new CircleTransformation(this, size))
                .into(avatarView);
        userNameView.setText(userName);
        videoCountView.setText(getString(R.string.durec_user_publish_total_video, videoCount + ""));
    }

    /**
     * Looks up the card's child views on every call. Each call attaches the click listener again
     * and reports another show event, so switchVideo reports it again.
     */
    private void showAppCard() {
        if (appRecommend != null) {
            appCard.setVisibility(View.VISIBLE);
            ImageView appIcon = (ImageView) findViewById(R.id.icon_view);
            TextView title = (TextView) findViewById(R.id.title_tv);
            TextView summary = (TextView) findViewById(R.id.desc_tv);
            View adMark = findViewById(com.rx2androidnetworking.R.layout.notification_action_tombstone);

            title.setText(appRecommend.name);
            summary.setText(appRecommend.description);
            adMark.setVisibility(appRecommend.showAdMark ? View.VISIBLE : View.GONE);

            ImageLoader.with(this).load(appRecommend.iconUrl)
                    .placeholder(R.drawable.durec_local_video_placeholder)
                    .error(R.drawable.durec_local_video_placeholder)
                    .into(appIcon);
            appCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appRecommend.action.listener.onPromotionClick("youtubeVideoPlayPage");
                    reportEvent("play_app_click", appRecommend.name);
                }
            });
            reportEvent("play_app_show", appRecommend.name);
        } else {
            appCard.setVisibility(View.GONE);
        }
    }

    /**
     * The card is bound and shown only for the userVideo source, and tapping it closes this
     * screen.
     */
    private void initUserCard() {
        if (!TextUtils.equals(from, "userVideo")) {
            return;
        }

        userCard = (CardView) findViewById(R.id.user_card);
        userCard.setVisibility(View.VISIBLE);
        userCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                if (TextUtils.equals(from, "videoFeed")) {
                    reportEvent("feed_user_click", "detail_" + userName);
                }
            }
        });
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        userNameView = (TextView) findViewById(R.id.user_name);
        videoCountView = (TextView) findViewById(R.id.user_video_count);
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.durec_youtube_layout);
        titleView = (TextView) findViewById(R.id.youtube_video_title);
        // LinkMovementMethod makes links produced by the HTML in the title and description
        // clickable.
        titleView.setMovementMethod(new LinkMovementMethod());
        descView = (TextView) findViewById(R.id.youtube_video_desc);
        descView.setMovementMethod(new LinkMovementMethod());
        shareView = (ImageView) findViewById(R.id.youtube_video_share);
        appCard = (CardView) findViewById(R.id.app_card);
        contentScroll = (ScrollView) findViewById(R.id.durec_youtube_content);


        initUserCard();

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the title, a space and the path, or the path alone when the
                // title is empty.
                String shareContent = TextUtils.isEmpty(title) ?
                        videoPath : title + " " + videoPath;
                ShareUtils.shareText(YouTubePlayerActivity.this, shareContent, new ShareCallback() {
                    @Override
                    public void onShare(String shareTarget, String btnName, String topicName) {
                        if (TextUtils.equals(from, "videoFeed")) {
                            reportEvent("feed_video_share", "detail_" + title + "_" + labelName + "_" + shareTarget);
                        } else {
                            reportEvent("vid_banner_share", "detailpage_" + shareTarget);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                if (TextUtils.equals(from, "videoFeed")) {
                    reportEvent("feed_video_share_click", "detail_" + title + "_" + labelName);
                } else {
                    reportEvent("vid_banner_shareclick", "detailpage");
                }
            }
        });

        showVideoInfo();
    }

    /**
     * Falls back to the raw text if HTML parsing throws.
     */
    private CharSequence formatHtml(String text) {
        CharSequence cs;
        try {
            cs = Html.fromHtml(text);
        } catch (Exception e) {
            cs = text;
        }
        return cs;
    }

    private void createNetworkReceiver() {
        // Each callback compares the previous type with the new one and then stores the new type.
        // A null previous type means this is the first check after registering.
        networkReceiver = new NetworkChangeReceiver() {

            @Override
            protected void onMobileConnected() {
                // On first entry over mobile data the dialog is shown if it was never answered.
                // Otherwise, for an unloaded video and a stored choice of 1, needInitial is set so
                // that onResume starts the load.
                if (lastNetworkType == null) {
                    Logger.debug(TAG, "在移动网络下，进入该界面");
                    if (!AppSettings.isMobileNetworkDialogShown()) {
                        Logger.debug(TAG, "  之前没有弹出过移动网络对话框");
                        showMobileNetworkDialog(YouTubePlayerActivity.this);
                    } else {
                        Logger.debug(TAG, "  之前弹出过移动对话框");
                        if (!videoLoaded) {
                            if (AppSettings.getMobileNetworkChoice() == 1) {
                                Logger.debug(TAG, "  用户之前点击的观看：");
                                needInitial = true;
                            } else {
                                Logger.debug(TAG, "  用户之前点击的取消,不做处理");
                            }
                        }
                    }
                } else if (lastNetworkType == 1
                        || lastNetworkType == -1) {
                    Logger.debug(TAG, "wifi 切换到 mobile / 无效网络切换到mobile");
                    if (!AppSettings.isMobileNetworkDialogShown()) {
                        Logger.debug(TAG, "未展示过移动网络对话框");
                        if (videoLoaded) {
                            Logger.debug(TAG, "视频已经加载,暂停");
                            pausePlayer();
                        } else {
                            pausePlayback();
                        }
                        Logger.debug(TAG, "展示移动网络对话框");
                        showMobileNetworkDialog(YouTubePlayerActivity.this);
                        needInitial = false;
                    } else {
                        Logger.debug(TAG, "展示过移动网络对话框");
                        int state = AppSettings.getMobileNetworkChoice();
                        if (state == 0) {
                            Logger.debug(TAG, "  上次点击的是cancel");
                            ToastUtils.show(R.string.durec_use_mobile_network_prompt);
                            if (!videoLoaded) {
                                Logger.debug(TAG, "  视频未加载成功,释放");
                                pausePlayback();
                            } else {
                                Logger.debug(TAG, "  视频已加载,暂停player");
                                pausePlayer();
                            }
                            needInitial = false;
                        } else if (state == 1) {
                            Logger.debug(TAG, "  上次点击的是观看");
                        }
                    }
                } else if (lastNetworkType == 4) {
                    Logger.debug(TAG, "之前的网络和现在的都是移动网络");
                }
                lastNetworkType = 4;
            }

            @Override
            protected void onWifiConnected() {

                // The first check on wifi only records the type. Coming from mobile or no network,
                // the open dialog is dismissed, autoplay follows pausedByUser, and the video is
                // reloaded if not loaded or resumed if the user had not paused it.
                if (lastNetworkType == null) {
                    Logger.debug(TAG, "第一次进入网络是wifi");
                } else if (lastNetworkType == 4
                        || lastNetworkType == -1) {
                    Logger.debug(TAG, "mobile切wifi / 无效网络切换到wifi");
                    if (dialogShowing) {
                        networkDialog.dismiss();
                    }
                    if (pausedByUser) {
                        player.setAutoPlay(false);
                    } else {
                        player.setAutoPlay(true);
                    }
                    if (!videoLoaded) {
                        pausePlayback();
                        player.onVideoEnded();
                        startPlayback();
                    } else if (!pausedByUser) {
                        player.play();
                    }
                } else if (lastNetworkType == 1) {
                    Logger.debug(TAG, "之前和当前的网络是wifi");
                }
                // Always set on wifi, so the next onResume reloads the video unless it was paused
                // by the user or has completed.
                needInitial = true;
                lastNetworkType = 1;
            }

            @Override
            protected void onNetworkUnavailable() {
                // Each path shows a network error toast, and only the first check also reports a
                // failure. needInitial is cleared so onResume will not try to reload.
                if (lastNetworkType == null) {
                    Logger.debug(TAG, "无效网络进入该界面");
                    ToastUtils.show(R.string.durec_network_error);
                    reportEvent("play_youtube_fail", "当前网络不可用");
                } else if (lastNetworkType == 4) {
                    Logger.debug(TAG, "mobile切换到无效网络");
                    ToastUtils.show(R.string.durec_network_error);
                } else if (lastNetworkType == 1) {
                    Logger.debug(TAG, "wifi切换的无效网络");
                    ToastUtils.show(R.string.durec_network_error);
                }
                lastNetworkType = -1;
                needInitial = false;
            }
        };
    }

    /**
     * Cancelling by back or outside tap stores choice 0 without marking the dialog as shown, so it
     * can be asked again. The negative button stores 0 and marks it shown. The positive button
     * loads or plays, stores 1 and marks it shown.
     */
    private void showMobileNetworkDialog(Context context) {
        dialogShowing = true;
        LayoutInflater inflater = LayoutInflater.from(context);
        View customV = inflater.inflate(android.support.v7.appcompat.R.id.custom, null);
        TextView title = (TextView) customV.findViewById(R.id.emoji_title);
        title.setVisibility(View.GONE);
        TextView message = (TextView) customV.findViewById(R.id.emoji_message);
        ImageView icon = (ImageView) customV.findViewById(R.id.emoji_icon);
        message.setText(R.string.durec_mobile_network_watch_video_prompt);
        icon.setImageResource(R.drawable.durec_emoji_dialog_warn);

        networkDialog = new CustomDialog.DialogBuilder(context)
                .setView(customV)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AppSettings.setMobileNetworkChoice(0);
                        dialog.dismiss();
                        dialogShowing = false;
                        needInitial = false;
                    }
                })
                .setPositiveButton(appstacks.message.R.style.Theme_AppCompat_Light_Dialog_MinWidth, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!videoLoaded) {
                            player.setAutoPlay(true);
                            player.onVideoEnded();
                            startPlayback();
                            needInitial = true;
                        } else {
                            player.play();
                        }
                        AppSettings.setMobileNetworkChoice(1);
                        AppSettings.setMobileNetworkDialogShown(true);
                        dialog.dismiss();
                        dialogShowing = false;
                        reportEvent("network_dialog_confirm");
                    }
                }).setNegativeButton(appstacks.message.R.style.TextAppearance_AppCompat_Caption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        needInitial = false;
                        AppSettings.setMobileNetworkChoice(0);
                        AppSettings.setMobileNetworkDialogShown(true);
                        dialog.dismiss();
                        dialogShowing = false;
                        reportEvent("network_dialog_cancel");
                    }
                }).create();
        networkDialog.show();

        reportEvent("network_dialog");
    }

    /**
     * Saves the current position so that the next load seeks back to it in onVideoLoaded.
     */
    private void pausePlayer() {
        if (player != null) {
            player.pause();
            seekPositionMs = player.getCurrentTimeMs();
        }
    }

    @Override
    protected void onStart() {
        Logger.debug(TAG, "Activity start");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Logger.debug(TAG, "Activity resume:\n" + "needInitial:" + needInitial
                + " pausedByUser:" + pausedByUser + " isCompleted:" + player.isCompleted());
        networkReceiver.setActive(true);
        // Reloads through the full sequence: autoplay on, release, mark ended, then start loading.
        if (player != null && needInitial && !pausedByUser && !player.isCompleted()) {
            player.setAutoPlay(true);
            pausePlayback();
            player.onVideoEnded();
            startPlayback();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        Logger.debug(TAG, "Activity pause");
        networkReceiver.setActive(false);
        // Clearing these flags makes every path after returning reload the video rather than call
        // play() on a released player.
        videoLoaded = false;
        playerInitialized = false;

        // The position is saved unless the video has completed, and fullscreen is exited before
        // the activity leaves the foreground.
        if (!player.isCompleted()) {
            pausePlayer();
        }

        if (fullscreen) {
            player.setFullscreen(false);
        }

        super.onPause();
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "Activity stop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.debug(TAG, "Activity destroy");
        if (networkReceiver != null) {
            networkReceiver.unregister(this);
        }

        // The last video's accumulated time is reported here. switchVideo covers the earlier ones.
        reportPlayDuration();

        super.onDestroy();
    }

    /**
     * Counts back presses since the last fullscreen change. The fullscreen listener resets it to
     * 0.
     */
    private int backPressCount;

    @Override
    public void onBackPressed() {
        // Example: in fullscreen, the first back press asks to leave fullscreen; the change
        // callback then resets the count, and the next back press in portrait closes the screen.
        if (backPressCount == 0 && fullscreen) {
            player.setFullscreen(false);
            backPressCount++;
        } else {
            super.onBackPressed();
            backPressCount = 0;
        }
    }

    /**
     * Landscape makes the root and the player fill the parent. Portrait wraps their height, and
     * only portrait sets the scroll area, because that area is hidden in landscape.
     */
    private void adjustLayout(int orientation) {
        final FrameLayout.LayoutParams rootParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        final LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) player.getLayoutParams();
        final LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) contentScroll.getLayoutParams();

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            rootParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            playerParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            rootParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            playerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            playerParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

            rootParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            rootParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

            scrollParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            scrollParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(TAG, "Configuration changed,orientation = " + newConfig.orientation);
    }

    /**
     * Every event from this screen goes under the "video_details" category, with an optional
     * value.
     */
    private void reportEvent(String key) {
        reportEvent(key, null);
    }

    private void reportEvent(String key, String value) {
        EventReporter.report("video_details", key, value);
    }

    /**
     * Reported only for feed sources, in milliseconds since the last startPlayback.
     */
    private void reportLoadTime() {
        if (TextUtils.equals(from, "videoFeed")) {
            EventReporter.report("feed_details", "video_load_time", null, SystemClock.elapsedRealtime() - loadStartTime);
        }
    }
}
