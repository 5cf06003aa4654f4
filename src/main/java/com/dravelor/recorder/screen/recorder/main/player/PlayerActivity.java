/*
 * Shows a full-screen player for one recorded or externally opened video and hooks its controller
 * buttons to share, cut, delete and pause actions. onCreate parses the launching Intent on a
 * background thread. Back on the main thread it picks an orientation from the video's size and
 * calls setupPlayer, which loads the LocalVideoPlayer by URI or by path and registers its
 * callbacks. savePlayback keeps the position and play state on pause or share, and restorePlayback
 * puts them back on start or share cancel; stateSaved keeps the first save. A local broadcast
 * naming the same path closes the screen, and onStart and onStop also message the recorder and
 * toggle its floating window.
 */
package com.dravelor.recorder.screen.recorder.main.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import galmenix.android.view.ad.InterstitialManager;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.audio.videoeditor.module.share.ShareAdHelper;
import com.dravelor.recorder.audio.videoeditor.module.share.ShareLauncher;
import com.dravelor.recorder.audio.videoeditor.module.rate.RateHelper;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.main.debug.OnePlusDebug;
import com.dravelor.recorder.screen.recorder.main.media.MediaValidator;
import com.dravelor.recorder.screen.recorder.main.analytics.AnalyticsTracker;
import com.dravelor.recorder.screen.recorder.main.control.RecorderControl;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.main.common.ShareUtils;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.window.FloatingWindowController;
import com.dravelor.recorder.screen.recorder.main.videos.VideoDeleteHelper;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.FileUtils;
import com.dravelor.recorder.screen.recorder.utils.ImageInfo;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

public class PlayerActivity extends BaseActivity implements AbstractVideoPlayer.ControllerVisibilityListener {

    private String videoPath;
    private LocalVideoPlayer videoPlayer;
    private Uri    videoUri;
    /**
     * savedPosition, stateSaved and wasPlaying hold the snapshot taken by savePlayback and used by
     * restorePlayback. savedPosition stays 0 until a snapshot is taken with a loaded player.
     */
    private int savedPosition;
    private boolean stateSaved;
    private boolean wasPlaying;

    private String fromSource;
    /**
     * Set when the user opens the cutter; onDestroy then skips the rating prompt.
     */
    private boolean cutPerformed;
    /**
     * Starts true and is cleared only when the Intent carries a plain path. It chooses between
     * setVideoURI and setVideoPath, and the delete button gets a listener only when it is false.
     */
    private boolean useUri;
    private boolean wasPlayingBeforeDelete;
    /**
     * Blocks a second share sheet while one is open; both share callbacks clear it.
     */
    private boolean shareInProgress;

    private BroadcastReceiver deleteReceiver;

    public PlayerActivity() {
        wasPlaying = false;
        useUri = true;
        shareInProgress = false;
        deleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Finishes only when the deleted path matches the one being played;
                // TextUtils.equals also treats two nulls as equal.
                if ("com.dravelor.recorder.screen.recorder.action.DELETE_VIDEO".equals(intent.getAction())) {
                    String videoPath = intent.getStringExtra("key_video_path");
                    if (TextUtils.equals(videoPath, PlayerActivity.this.videoPath)) {
                        finish();
                    }
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterstitialManager.showAdResult();
        ShareAdHelper.loadAd(this);
        setFullScreen(true);
        setContentView(R.layout.durec_player_activity);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final Intent sourceIntent = getIntent();
        // Without an Intent there is nothing to play, so the activity closes at once.
        if (sourceIntent == null) {
            finish();
            return;
        }

        // Parsing, which resolves a URI to a path, runs off the main thread. The player is built
        // only back on the main thread, once videoPath is known.
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                parseIntent(sourceIntent);

                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty path, for example from a video-typed Intent with no data,
                        // closes the screen with the platform's unknown-error text.
                        if (TextUtils.isEmpty(videoPath)) {
                            finish();
                            ToastUtils.showToast(PlayerActivity.this, android.R.string.VideoView_error_text_unknown);
                            return;
                        }

                        ImageInfo imageInfo = FileUtils.getImageInfo(videoPath);
                        // The orientation is requested before the player is set up, using the
                        // video's width and height.
                        setOrientationForVideo(imageInfo.getWidth(), imageInfo.getHeight());

                        setupPlayer();
                    }
                });
            }
        });

        // Read on the main thread during onCreate. Because the posted main-thread task can only
        // run after onCreate returns, fromSource is always set before setupPlayer.
        fromSource = sourceIntent.getStringExtra("from");

        DuRecorderApplication.getAppContext();
        registerDeleteReceiver();
    }

    /**
     * A MIME type containing "video" marks an external open: the data URI is kept, and the path
     * comes from FileUtils.resolvePath or, if that is empty, from the URI's own path. Any other
     * Intent reads the "path" extra and switches to path mode.
     */
    private void parseIntent(Intent intent) {
        String type = intent.getType();
        if (!TextUtils.isEmpty(type) && type.contains("video")) {
            Uri data = intent.getData();
            if (data != null) {
                videoUri = data;
                String path = FileUtils.resolvePath(this, videoUri);
                if (!TextUtils.isEmpty(path)) {
                    this.videoPath = path;
                } else {
                    this.videoPath = videoUri.getPath();
                }
            }

            EventReporter.report("video_details",
                    "play_video_from_ext",
                    "type=" + type + ", uri=" + data + ", path=" + this.videoPath);
        } else {
            videoPath = intent.getStringExtra("path");
            useUri = false;
        }
    }

    private void setupPlayer() {
        videoPlayer = (LocalVideoPlayer) findViewById(R.id.media_player);

        if (useUri) {
            videoPlayer.setVideoURI(videoUri);
        } else {
            videoPlayer.setVideoPath(videoPath);
        }
        videoPlayer.start();
        videoPlayer.setOnControllerVisibilityChangeListener(PlayerActivity.this);
        // A playback error shows a dialog that closes the screen when dismissed. It also reports a
        // detail string joining path, source, what, extra, message and resolved path with
        // underscores, so what=1 and extra=-1004 appear as "_1_-1004_".
        videoPlayer.setOnErrorListener((mp, what, extra, message) -> {
            showPlayError(what);

            String detail = videoPath
                    + "_" + fromSource
                    + "_" + what
                    + "_" + extra
                    + "_" + message + "_" + FileUtils.resolvePath(videoPath);
            EventReporter.report("video_details",
                    "play_erro", detail, true);

            OnePlusDebug.reportPlayError(videoPath, detail);

            return true;
        });
        videoPlayer.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerActivity.this.finish();
            }
        });
        videoPlayer.setOnCutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cutPerformed is set before finish, so the onDestroy that follows skips the
                // rating prompt.
                cutPerformed = true;
                ShareUtils.startCut(PlayerActivity.this, videoPath, "player");
                finish();
                AnalyticsTracker.trackCut("local_player");
            }
        });
        videoPlayer.setOnShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The snapshot is taken before the guard, so a repeated tap while a share is open
                // still pauses; stateSaved keeps the first snapshot.
                savePlayback();
                if (shareInProgress) {
                    return;
                }
                shareInProgress = true;
                ShareUtils.share(PlayerActivity.this, videoPath, new ShareAdHelper.ShareCallback() {
                    @Override
                    public void onShareComplete(String platform, String thirdExtra, String adId) {
                        shareInProgress = false;
                        EventReporter.report("local_details", "share", "player_" + platform + (TextUtils.isEmpty(thirdExtra) ? "" : "_" + thirdExtra));
                        ShareLauncher.share(MediaValidator.getShareTarget(videoPath));
                        AnalyticsTracker.trackShare("local_player");
                    }

                    @Override
                    public void onShareCancelled() {
                        shareInProgress = false;
                        // On cancel, the snapshot is restored unless the player counts as paused.
                        // restorePlayback then restarts only if wasPlaying was true.
                        if (!videoPlayer.isPaused()) {
                            restorePlayback();
                        }
                    }
                });
                EventReporter.report("record_details", "share_click", "player");
            }
        });
        // Delete is wired only for path sources; with a URI the button gets no listener here.
        if (!useUri) {
            videoPlayer.setOnDeleteClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A pause made before the delete prompt is undone on both success and failure,
                    // so playback resumes either way if it was running.
                    wasPlayingBeforeDelete = videoPlayer.isPlaying();
                    if (wasPlayingBeforeDelete) {
                        videoPlayer.pause();
                    }
                    ShareUtils.deleteVideo(PlayerActivity.this, videoPath, new VideoDeleteHelper.DeleteCallback() {
                        @Override
                        public void onDeleteSuccess() {
                            reportDeleteSuccess();
                            if (wasPlayingBeforeDelete) {
                                videoPlayer.start();
                            }
                        }

                        @Override
                        public void onDeleteFail() {
                            reportDeleteFail();
                            if (wasPlayingBeforeDelete) {
                                videoPlayer.start();
                            }
                        }
                    });
                    reportLocalDelete();
                }
            });
        }
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // For the notification and dialog sources the controller is brought back at the
                // end. A share sheet then opens unless one is already showing.
                if (TextUtils.equals(fromSource, "notification") || TextUtils.equals(fromSource, "dialog")) {
                    videoPlayer.showController();
                }
                if (shareInProgress) {
                    return;
                }
                shareInProgress = true;
                ShareUtils.share(PlayerActivity.this, videoPath, new ShareAdHelper.ShareCallback() {
                    @Override
                    public void onShareComplete(String platform, String thirdExtra, String adId) {
                        shareInProgress = false;
                        EventReporter.report("record_details", "share_click", "playend_" + platform + (TextUtils.isEmpty(thirdExtra) ? "" : "_" + thirdExtra));
                    }

                    @Override
                    public void onShareCancelled() {
                        shareInProgress = false;
                    }

                });
                EventReporter.report("record_details", "share_playend_show", null);
            }
        });
        videoPlayer.setOnPauseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on isPlaying, which is false after completion, so a tap at the end calls
                // start and replays from 0. updatePlayState then refreshes the button.
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    reportPlayPause();
                } else {
                    videoPlayer.start();
                    reportPlayResume();
                }
                videoPlayer.updatePlayState();
            }
        });

        // Lays out the controller once all listeners are set; onConfigurationChanged repeats this
        // after rotation.
        videoPlayer.updateControllerLayout();
    }

    private void showPlayError(int what) {
        // Only MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK gets its own message; any other what
        // falls back to the unknown-error text.
        int title = android.R.string.VideoView_error_text_unknown;
        if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
            title = android.R.string.VideoView_error_text_invalid_progressive_playback;
        }

        CustomDialog dialog = new CustomDialog(this);
        // The dialog cannot be cancelled or closed by an outside tap, so the button is the way
        // out, and any dismissal finishes the activity.
        dialog.setDialogCancelable(false);
        dialog.setShowTitle(false);

        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View customDialogView = li.inflate(
                android.support.v7.appcompat.R.id.custom, null);
        ((ImageView) customDialogView.findViewById(R.id.emoji_icon)).setImageResource(R.drawable.durec_system_lacked_dialog_warn);
        customDialogView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView) customDialogView.findViewById(R.id.emoji_message)).setText(title);

        dialog.setCustomView(customDialogView);
        dialog.setPositiveButton(android.R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PlayerActivity.this.finish();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void setFullScreen(boolean isFullScreen) {
        // true keeps only the layout flags, so content lays out behind visible system bars. false
        // adds the immersive, hide-navigation, fullscreen and low-profile flags, which hide the
        // bars. Because the controller passes true while showing and false while hidden, the bars
        // come and go with it.
        int uiOptions = isFullScreen
                ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start savedPosition is still 0, so restorePlayback does not touch the
        // player, which may not exist yet.
        RecorderState.inForeground = true;
        restorePlayback();
        prepareRecorderState();
    }

    private void restorePlayback() {
        stateSaved = false;
        // A saved position of 0 skips the restore entirely, so wasPlaying is not applied to a
        // video saved at its very start.
        if (savedPosition > 0) {
            videoPlayer.seekTo(savedPosition);
            if (wasPlaying) {
                videoPlayer.start();
            }
        }
    }

    /**
     * Sends recorder codes 2, 4 and 32 in that order, with 8 between 2 and 4 only while
     * RecorderState.isRunning is false, then shows the floating window.
     */
    private void prepareRecorderState() {
        Context context = DuRecorderApplication.getAppContext();
        RecorderControl.sendMessage(2);
        if (!RecorderState.isRunning) {
            RecorderControl.sendMessage(8);
        }
        RecorderControl.sendMessage(4);
        RecorderControl.sendMessage(32);
        FloatingWindowController.getInstance(context).showWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        savePlayback();
    }

    private void savePlayback() {
        // The first save wins until restorePlayback clears stateSaved. A share tap at 5000 ms
        // while playing saves 5000 with wasPlaying true and pauses. The onPause that follows would
        // see isPlaying false, and the guard keeps true. A null player saves nothing.
        if (stateSaved || videoPlayer == null) return;
        stateSaved = true;
        savedPosition = videoPlayer.getCurrentPosition();
        wasPlaying = videoPlayer.isPlaying();
        videoPlayer.pause();
    }

    private void sendRecorderMenuMessage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("open_menu", false);
        bundle.putString("from", "player");
        bundle.putString("brush_type", "drag");
        RecorderControl.sendMessage(62, bundle);
        FloatingWindowController.getInstance(this).hideWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        RecorderState.inForeground = false;
        // Unless the app is stopped, leaving the foreground sends message 62 with the menu bundle
        // and hides the floating window, the reverse of onStart's showWindow.
        if (!DuRecorderApplication.isStopped()) {
            sendRecorderMenuMessage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped here as well as in finish, covering destruction that did not go
        // through finish.
        if (videoPlayer != null) {
            videoPlayer.stop();
        }

        // The rating prompt appears only for the notification and dialog sources, and only when
        // the user did not go on to the cutter.
        if (!cutPerformed && (TextUtils.equals(fromSource, "notification") || TextUtils.equals(fromSource, "dialog"))) {
            RateHelper.showIfNeeded(DuRecorderApplication.getAppContext());
        }

        unregisterDeleteReceiver();
    }

    @Override
    public void finish() {
        // Stopping before super.finish halts playback right away instead of waiting for onDestroy;
        // the null check covers finish calls made before setupPlayer.
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        super.finish();
    }

    private void setOrientationForVideo(int width, int height) {
        // Tall videos and unknown sizes get portrait: 1080x1920 and 0x0 give portrait, while
        // 1920x1080 and a square 1080x1080 give landscape.
        if (width < height || width == 0 || height == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow().getDecorView().invalidate();
        // After a configuration change the controller is laid out again for the new screen shape.
        if (videoPlayer != null) {
            videoPlayer.updateControllerLayout();
        }
    }

    @Override
    public void onControllerVisibilityChanged(int visibility) {
        // Other visibility values, such as GONE, leave the system UI flags unchanged.
        if (visibility == View.VISIBLE) {
            setFullScreen(true);
        } else if (visibility == View.INVISIBLE) {
            setFullScreen(false);
        }
    }

    private void registerDeleteReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravelor.recorder.screen.recorder.action.DELETE_VIDEO");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(deleteReceiver, filter);
    }

    private void unregisterDeleteReceiver() {
        // Any exception from unregistering is swallowed. onCreate returns before registering when
        // the Intent is null, yet onDestroy still calls this.
        try {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(deleteReceiver);
        } catch (Exception e) {
            // no-op
        }
    }

    /**
     * Builds an Intent with "path" and "from" extras and no MIME type, so parseIntent takes the
     * path branch and the delete button is wired. NEW_TASK lets a non-activity context start it,
     * and CLEAR_TOP removes activities above an existing PlayerActivity in the task.
     */
    public static void launch(Context context, String path, String from) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Each report method sends one fixed category and action to EventReporter, tagged "player"
     * where a label is given.
     */
    private void reportPlayPause() {
        EventReporter.report("video_details",
                "play_pause", null);
    }

    private void reportPlayResume() {
        EventReporter.report("video_details",
                "play_resume", null);
    }

    private void reportLocalDelete() {
        EventReporter.report("record_details",
                "local_delete",
                "player");
    }

    private void reportDeleteSuccess() {
        EventReporter.report("record_details",
                "local_delete_success",
                "player");
    }

    private void reportDeleteFail() {
        EventReporter.report("record_details",
                "local_delete_fail",
                "player");
    }

    @Override
    public String getPageName() {
        return "player";
    }
}
