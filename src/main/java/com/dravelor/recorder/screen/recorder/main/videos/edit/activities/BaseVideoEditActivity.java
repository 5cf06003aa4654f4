package com.dravelor.recorder.screen.recorder.main.videos.edit.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.player.exo.DuExoGLVideoView;
import com.dravelor.recorder.screen.recorder.main.player.exo.ExoPlayerWrapper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditProjectManager;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.VideoEditPlayer;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

import java.io.File;

/**
 * Base of the edit screens: a title bar (back, the screen's title, its confirm button), the
 * VideoEditPlayer previewing the video of "extra_video_path" and, below it, the screen's own
 * layout (setContentLayout). The screen works on the shared EditData of EditProjectManager;
 * loadVideo runs once the screen's onCreate is done (or when it calls initSource), and a failed
 * load closes it. Back with
 * changes asks before dropping them; the confirm button calls finishEditing.
 */
public abstract class BaseVideoEditActivity extends BaseActivity {
    public static final String EXTRA_VIDEO_PATH = "extra_video_path";

    private String videoPath;
    private LinearLayout root;
    private FrameLayout playerContainer;
    private FrameLayout contentContainer;
    private VideoEditPlayer player;
    private boolean sourceLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists() || !readIntentMode(intent)) {
            finish();
            return;
        }
        EditProjectManager.open(videoPath);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        playerContainer = new FrameLayout(this);
        player = new VideoEditPlayer(this);
        playerContainer.addView(player);
        root.addView(createTitleBar());
        root.addView(playerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        contentContainer = new FrameLayout(this);
        root.addView(contentContainer);
        setContentView(root);

        configurePlayer(player);
        player.setVideoEditPlayerInfo(EditProjectManager.getEditData());
        setupTimeRender();
        player.setOnPreparedListener(new ExoPlayerWrapper.OnPreparedListener() {
            @Override
            public void onPrepared(ExoPlayerWrapper wrapper) {
                onPlayerReady(player);
            }
        });
        player.setOnCompletionListener(new ExoPlayerWrapper.OnCompletionListener() {
            @Override
            public void onCompletion(ExoPlayerWrapper wrapper) {
                onPlayerStopped(player);
            }
        });
        player.setOnPlayStartListener(new Runnable() {
            @Override
            public void run() {
                onPlayerStart(player);
            }
        });
        player.setVideoPath(videoPath);
    }

    private View createTitleBar() {
        LinearLayout bar = new LinearLayout(this);
        ImageView back = new ImageView(this);
        back.setImageResource(android.R.drawable.ic_menu_revert);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bar.addView(back);
        TextView title = new TextView(this);
        title.setText(getThemeId());
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView confirm = new TextView(this);
        confirm.setText(getTitleStyleId());
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlayback();
                finishEditing();
            }
        });
        bar.addView(confirm);
        return bar;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!isFinishing()) {
            initSource(false);
        }
    }

    /**
     * Loads what the screen needs of the video (loadVideo) now, once; with reload again. A failed
     * load closes the screen. Screens that need it during onCreate call it there.
     */
    protected void initSource(boolean reload) {
        if (sourceLoaded && !reload) {
            return;
        }
        sourceLoaded = true;
        if (!loadVideo(videoPath)) {
            finish();
        }
    }

    /** Puts the screen's layout below the player. */
    protected void setContentLayout(int layoutRes) {
        contentContainer.removeAllViews();
        LayoutInflater.from(this).inflate(layoutRes, contentContainer, true);
    }

    protected VideoEditPlayer getPlayer() {
        return player;
    }

    protected DuExoGLVideoView getVideoView() {
        return player.getVideoView();
    }

    protected int getPlayerWidth() {
        return playerContainer.getWidth();
    }

    /** The screen's root, for views and dialogs laid over all of it. */
    protected ViewGroup getContainer() {
        return root;
    }

    /** The frame around the player, for views laid over the video. */
    protected ViewGroup getPlayerContainer() {
        return playerContainer;
    }

    protected String getVideoPath() {
        return videoPath;
    }

    /** The source video: path, frame size and length. */
    protected EditData.VideoInfo getVideoInfo() {
        EditData.VideoInfo info = new EditData.VideoInfo();
        info.path = videoPath;
        com.dravelor.recorder.screen.recorder.utils.ImageInfo size =
                com.dravelor.recorder.screen.recorder.utils.FileUtils.getImageInfo(videoPath);
        info.width = size.getWidth();
        info.height = size.getHeight();
        info.duration = com.dravelor.recorder.screen.recorder.utils.FileUtils.getVideoDuration(videoPath);
        return info;
    }

    protected void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
            onPlayerStopped(player);
        }
    }

    protected void seekTo(int position) {
        player.seekToPosition(position);
    }

    /** With true the system bars are hidden. */
    protected void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Reads the screen's mode from the intent; false closes the screen. */
    protected boolean readIntentMode(Intent intent) {
        return true;
    }

    /** Sets which renders the player draws (crop, rotation, ...). */
    protected void configurePlayer(VideoEditPlayer player) {
    }

    /** Loads what the screen needs of the video; false closes the screen. */
    protected boolean loadVideo(String videoPath) {
        return true;
    }

    protected void setupTimeRender() {
    }

    protected void onPlayerReady(VideoEditPlayer player) {
    }

    protected void onPlayerResumed(VideoEditPlayer player) {
    }

    protected void onPlayerStart(VideoEditPlayer player) {
    }

    /** Called when playback pauses or ends. */
    protected void onPlayerStopped(VideoEditPlayer player) {
    }

    /** Saves the edit and closes the screen. */
    protected abstract void finishEditing();

    protected boolean hasChanged() {
        return false;
    }

    /** The title's text. */
    protected abstract int getThemeId();

    /** The confirm button's text. */
    protected abstract int getTitleStyleId();

    public String getPageTitle() {
        return getClass().getSimpleName();
    }

    @Override
    public String getPageName() {
        return getPageTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            onPlayerResumed(player);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onBackPressed() {
        if (!hasChanged()) {
            super.onBackPressed();
            return;
        }
        CustomDialog dialog = new CustomDialog(this);
        dialog.setShowTitle(false);
        dialog.setMessage(getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_edit_discard_prompt));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                finish();
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
            }
        });
        dialog.show();
    }
}
