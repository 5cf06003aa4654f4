/*
 * Plays a single local video in a custom view that pairs a DuVideoView with an on-screen
 * MediaController. After inflation, onFinishInflate looks up both children. It routes the video
 * view's prepared, completion, info and error callbacks through internal listeners, which update
 * the controller before forwarding to listeners registered by the host, and it turns seek-bar
 * drags into seekTo calls. Play progress lives in the inherited playState: start, seekTo and the
 * completion listener change it, and getCurrentPosition, isPlaying and isPaused read it.
 * setVideoPath, setVideoURI and the click setters must wait until onFinishInflate has run, because
 * both children are null until then.
 */
package com.dravelor.recorder.screen.recorder.main.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.player.controller.MediaController;
import com.dravelor.recorder.screen.recorder.media.metadata.MediaMetadata;
import com.dravelor.recorder.screen.recorder.media.util.MediaExtractorUtils;
import com.dravelor.recorder.screen.recorder.media.util.RepairSize;
import com.dravelor.recorder.screen.recorder.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class LocalVideoPlayer extends AbstractVideoPlayer {

    private DuVideoView videoView;
    private MediaController  mediaController;
    private Uri    videoUri;

    private String videoPath;

    /**
     * Listeners supplied by the host. Each internal listener below does its own controller work
     * first and then calls the matching one here; a null entry just means nothing is forwarded.
     */
    private MediaPlayer.OnPreparedListener userPreparedListener;
    private MediaPlayer.OnCompletionListener userCompletionListener;
    private DuVideoView.ErrorListener userErrorListener;
    private MediaPlayer.OnInfoListener userInfoListener;

    public LocalVideoPlayer(Context context) {
        this(context, null);
    }

    public LocalVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN toggles the controller, so one tap flips it once rather than on every
        // move or up event; the event is still passed on to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controllerShown) {
                hideController();
            } else {
                showController();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoView = (DuVideoView) findViewById(R.id.local_player_video_view);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnInfoListener(infoListener);
        videoView.setOnErrorListener(errorListener);
        mediaController = (MediaController) findViewById(R.id.local_player_controller);
        mediaController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes made by code rather than by the user are ignored, so only drags
                // move playback; updateProgress then pushes the new position to the controller at
                // once.
                if (fromUser) {
                    seekTo(progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the thumb is held, the controller is shown with 0 and the seeking flag is
                // raised. Removing message 2 keeps the controller from hiding in the middle of a
                // drag.
                showControllerWithTimeout(0);
                seeking = true;
                // 2: pending hide of the controller
                handler.removeMessages(2);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clearing seeking before showController lets the controller return to its normal
                // show behaviour once the drag ends.
                seeking = false;
                showController();
            }
        });
    }

    /**
     * Starts from MediaExtractorUtils' basic metadata and adds recovery details when MediaMetadata
     * can be read: the broken file name and each repair size only when present, the frame rate
     * whenever metadata exists. recordMode maps 0 or less to "advanced" and anything above to
     * "basic", so 1 gives "basic". An IOException while reading MediaMetadata is swallowed,
     * leaving the basic entries alone.
     */
    private Map<String, String> getVideoMetaData() {
        Map<String, String> data = MediaExtractorUtils.getBasicMetaData(videoPath);
        try {
            MediaMetadata mediaMetadata = MediaMetadata.fromFile(new File(videoPath));
            if (mediaMetadata != null) {
                String brokenPath = mediaMetadata.getBrokenFileName();
                if (!TextUtils.isEmpty(brokenPath)) {
                    data.put("oriBrokenFileName", brokenPath);
                }
                RepairSize repairSize = mediaMetadata.getFirstRepairSize();
                if (repairSize != null) {
                    data.put("firstRepairSize", repairSize.toString());
                }
                repairSize = mediaMetadata.getLastRepairSize();
                if (repairSize != null) {
                    data.put("lastRepairSize", repairSize.toString());
                }
                data.put("firstRepairFrameRate", "" + mediaMetadata.getFirstRepairFrameRate());
                data.put("recordMode", mediaMetadata.getRecordMode() <= 0 ? "advanced" : "basic");
            }
        } catch (IOException e) {
            // no-op
        }
        return data;
    }

    public void setVideoPath(String path) {
        // An empty or null path is ignored, leaving the previous source and videoPath in place.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        videoPath = path;
        videoView.setVideoPath(path);
    }

    public void setVideoURI(Uri uri) {
        // A null URI is ignored the same way, so the earlier source stays loaded.
        if (uri == null) {
            return;
        }
        videoUri = uri;
        videoView.setVideoURI(uri);
    }

    // play states: 2 started, 3 completed, 4 seeked after completion
    protected void start() {
        // Any state other than started rewinds to 0 before playing, so a replay after completion
        // (3), or after a seek past completion (4), starts from the beginning. pause leaves the
        // state at 2, so resuming continues where playback stopped.
        if (playState != 2) {
            seekTo(0);
        }
        videoView.start();
        showControllerWithTimeout(3000);
        playState = 2;
    }

    protected void pause() {
        videoView.pause();
        // Shows the controller with 0 rather than the 3000 used by start, and leaves playState
        // unchanged.
        showControllerWithTimeout(0);
    }

    protected void seekTo(int msec) {
        videoView.seekTo(msec);

        // A seek after completion moves the state to 4, which ends the full-duration reporting in
        // getCurrentPosition.
        if (playState == 3) {
            playState = 4;
        }
    }

    protected int getCurrentPosition() {
        int currentPosition = videoView.getCurrentPosition();
        // Once playback has completed, the position is reported as the full duration so the
        // progress bar shows the end. For example, a 60000 ms clip whose player reports 59800
        // shows 60000.
        if (playState == 3) {
            currentPosition = getDuration();
        }
        return currentPosition;
    }

    protected int getDuration() {
        return videoView.getDuration();
    }

    protected int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    public void stop() {
        // Pauses, then releases the video view; PlayerActivity calls this from both finish and
        // onDestroy.
        videoView.pause();
        videoView.release();
    }

    @Override
    protected boolean isPlaying() {
        // Needs both the view playing and playState 2, so a completed clip never counts as
        // playing.
        return videoView.isPlaying() && playState == 2;
    }

    public boolean isPaused() {
        // True only when the view is not playing and playState is not 2, as after completion (3).
        // After pause() the state stays 2, so this returns false.
        return !videoView.isPlaying() && playState != 2;
    }

    @Override
    protected void updateProgress() {
        int currentPosition = getCurrentPosition();
        int duration = getDuration();
        int bufferPercentage = getBufferPercentage();
        mediaController.updateProgress(currentPosition, duration, bufferPercentage);
    }

    @Override
    protected void updatePlayState() {
        mediaController.setPlayState(isPlaying());
    }

    @Override
    protected View getMediaController() {
        return mediaController;
    }

    @Override
    protected void onControllerShown() {
        super.onControllerShown();
        // Controller visibility is forwarded to the host listener, if set: VISIBLE here, INVISIBLE
        // in onControllerHidden. PlayerActivity uses it to switch the system UI flags.
        if (visibilityListener != null) {
            visibilityListener.onControllerVisibilityChanged(View.VISIBLE);
        }
    }

    @Override
    protected void onControllerHidden() {
        super.onControllerHidden();
        if (visibilityListener != null) {
            visibilityListener.onControllerVisibilityChanged(View.INVISIBLE);
        }
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.debug("LocalVideoPlayer", "onPrepared");
            if (mediaController != null) {
                // The seek-bar range is set to the clip duration in milliseconds, so seek-bar
                // progress values map directly onto seekTo positions.
                mediaController.setMax(mp.getDuration());
            }
            showController();
            if (userPreparedListener != null) {
                userPreparedListener.onPrepared(mp);
            }
        }
    };

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.debug("LocalVideoPlayer", "onInfo: what=" + what + " extra=" + extra);
            showController();
            if (userInfoListener != null) {
                userInfoListener.onInfo(mp, what, extra);
            }
            // Returns false whatever the host listener returns.
            return false;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.debug("LocalVideoPlayer", "onCompletion");
            // playState becomes 3 before the host listener runs, so code there already sees
            // isPlaying false and getCurrentPosition equal to the duration.
            playState = 3;
            if (userCompletionListener != null) {
                userCompletionListener.onCompletion(mp);
            }
        }
    };

    private DuVideoView.ErrorListener errorListener = new DuVideoView.ErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra, String message) {
            Logger.debug("LocalVideoPlayer", "onError");
            hideController();
            if (userErrorListener != null) {
                userErrorListener.onError(mp, what, extra, message);
            }
            // Reports the error as handled whatever the host listener returns; the controller is
            // hidden first.
            return true;
        }
    };

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        userPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        userCompletionListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        userInfoListener = l;
    }

    public void setOnErrorListener(DuVideoView.ErrorListener l) {
        userErrorListener = l;
    }

    /**
     * These click setters hand the listener straight to the controller, so they only work after
     * onFinishInflate has assigned it.
     */
    public void setOnBackClickListener(OnClickListener onBackClickListener) {
        mediaController.setOnBackClickListener(onBackClickListener);
    }

    public void setOnCutClickListener(OnClickListener l) {
        mediaController.setOnCutClickListener(l);
    }

    public void setOnShareClickListener(OnClickListener l) {
        mediaController.setOnShareClickListener(l);
    }

    public void setOnDeleteClickListener(OnClickListener l) {
        mediaController.setOnDeleteClickListener(l);
    }

    public void setOnPauseClickListener(OnClickListener l) {
        mediaController.setOnPauseClickListener(l);
    }
}
