/*
 * Hosts a GL-backed video view and its media controller as one player widget. The internal
 * callback objects are registered once on the video view and forward each event to the matching
 * outer listener when one is set. Seek-bar drags go through seekToPosition into the video view and
 * then straight back to the controller through updateProgress. playState is kept here: start sets
 * it, completion sets it, and a seek after completion changes it again. getCurrentPosition reads
 * playState, so a finished video reports its full length.
 */
package com.dravelor.recorder.screen.recorder.main.player.exo;

import android.content.Context;
import android.support.v7.appcompat.R;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.dravelor.recorder.screen.recorder.main.player.AbstractVideoPlayer;
import com.dravelor.recorder.screen.recorder.main.player.controller.ExoGLMediaController;

public class ExoGLVideoPlayer extends AbstractVideoPlayer {

    /**
     * Created by inflation in initViews; every player call below uses it without a null check.
     */
    private DuExoGLVideoView videoView;
    /**
     * Controller bar that shows play state, position, duration and buffer level.
     */
    private ExoGLMediaController controller;

    /**
     * Outer listeners supplied through the setters. The internal callbacks read them when each
     * event arrives, so they can be set or replaced at any time, and null means the event is
     * handled only here.
     */
    protected ExoPlayerWrapper.OnPreparedListener onPreparedListener;
    protected ExoPlayerWrapper.OnCompletionListener onCompletionListener;
    protected ExoPlayerWrapper.OnVideoSizeChangedListener onVideoSizeChangedListener;
    protected DuExoGLVideoView.OnVideoViewSizeChangedListener onVideoViewSizeChangedListener;
    protected ExoPlayerWrapper.ErrorListener onErrorListener;
    protected OnClickListener onPlayBtnClickListener;
    /**
     * Outer seek-bar listener; it is notified after the internal handling of each seek-bar event.
     */
    private OnSeekBarChangeListener seekBarListener;

    /**
     * Receives every seek-bar event from the controller and handles it before passing it on to
     * seekBarListener.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress that code sets on the bar arrives with fromUser false. Only drags by the
            // user seek the video; otherwise each position refresh would seek the video back to
            // itself.
            if (fromUser) {
                seekToPosition(progress);
            }
            if (seekBarListener != null) {
                seekBarListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            setProgress(0);
            // Set while a finger is on the bar and cleared again in onStopTrackingTouch.
            isTrackingTouch = true;
            handler.removeMessages(2);
            if (seekBarListener != null) {
                seekBarListener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isTrackingTouch = false;
            setProgress(isPlaying() ? 3000 : 0);
            if (seekBarListener != null) {
                seekBarListener.onStopTrackingTouch(seekBar);
            }
        }
    };

    public ExoGLVideoPlayer(Context context) {
        this(context, null);
    }

    public ExoGLVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain into this one, so initViews runs exactly once for each
     * instance.
     */
    public ExoGLVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Must run before any playback method, because those methods use videoView and controller
     * directly.
     */
    private void initViews() {
        inflate(getContext(), R.id.titleDividerNoCustom, this);
        videoView = (DuExoGLVideoView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.local_player_video_view);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnVideoSizeChangedListener(videoSizeListener);
        videoView.setOnVideoViewSizeChangedListener(videoViewSizeListener);
        videoView.setOnErrorListener(errorListener);

        controller = (ExoGLMediaController) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.local_player_controller);
        controller.setOnPauseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is forwarded only when controllerAnimator exists and is not running. Taps
                // during the controller animation, or while no animator is set, are dropped.
                if (controllerAnimator != null && !controllerAnimator.isRunning() && onPlayBtnClickListener != null) {
                    onPlayBtnClickListener.onClick(v);
                }  
            }
        });
        controller.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    private ExoPlayerWrapper.OnPreparedListener preparedListener = new ExoPlayerWrapper.OnPreparedListener() {
        @Override
        public void onPrepared(ExoPlayerWrapper screenRecorder) {
            if (controller != null) {
                // The duration is cast from long to int, so the bar's maximum is in the same units
                // as the int positions passed to seekToPosition.
                controller.setMax((int) screenRecorder.getDuration());
                controller.setVisibility(View.VISIBLE);
            }
            // Resets the progress helper for the newly prepared source before the outer listener
            // sees it.
            setProgress(0);
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(screenRecorder);
            }
        }
    };

    private ExoPlayerWrapper.OnCompletionListener completionListener = new ExoPlayerWrapper.OnCompletionListener() {
        @Override
        public void onCompletion(ExoPlayerWrapper screenRecorder) {
            // 3: playback completed
            playState = 3;
            // Runs after playState is set, so a getCurrentPosition call inside the outer callback
            // already returns the full duration.
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(screenRecorder);
            }
        }
    };

    private ExoPlayerWrapper.OnVideoSizeChangedListener videoSizeListener = new ExoPlayerWrapper.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(ExoPlayerWrapper voVideoPlayerWrapper,
                                       int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (onVideoSizeChangedListener != null) {
                onVideoSizeChangedListener.onVideoSizeChanged(voVideoPlayerWrapper,
                        width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
            }
        }
    };

    private DuExoGLVideoView.OnVideoViewSizeChangedListener videoViewSizeListener = new DuExoGLVideoView.OnVideoViewSizeChangedListener() {
        @Override
        public void onVideoViewSizeChanged(int width, int height) {
            if (onVideoViewSizeChangedListener != null) {
                onVideoViewSizeChangedListener.onVideoViewSizeChanged(width, height);
            }
        }
    };

    private ExoPlayerWrapper.ErrorListener errorListener = new ExoPlayerWrapper.ErrorListener() {
        @Override
        public boolean onError(ExoPlayerWrapper screenRecorder, Exception e) {
            // Returns false when no outer listener is set, which reports the error to the wrapper
            // as unhandled.
            return onErrorListener != null && onErrorListener.onError(screenRecorder, e);
        }
    };

    public void setVideoPath(String videoPath) {
        // A null or empty path is ignored, and the view keeps whatever source it had.
        if (TextUtils.isEmpty(videoPath)) return;
        videoView.setVideoPath(videoPath);
    }

    public void start() {
        // 2: playing
        playState = 2;
        videoView.start();
        // Uses the update routine from the base class. The interval it reads from
        // getUpdatePlayTime is defined below.
        startUpdateProgress();
    }

    public void pausePlayback() {
        videoView.pause();
        setProgress(0);
    }

    public void stop() {
        // Pending messages with code 2 are removed before the view is paused and released.
        handler.removeMessages(2);
        videoView.pause();
        videoView.release();
    }

    /**
     * Unlike stop, this reloads the source and pauses it, and it does not call videoView.release.
     */
    public void release() {
        videoView.reload();
        videoView.pause();
    }

    public int getCurrentPosition() {
        int current = videoView.getCurrentPosition();
        // After completion the reported position is pinned to the duration. For example, with a
        // length of 10000 and a player position of 9980, this returns 10000, so the bar shows as
        // full.
        return playState == 3 ? getDuration() : current;
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    /**
     * Refreshes the controller right away, so the bar and time labels match the new position
     * without waiting for the next periodic update.
     */
    public void seekToPosition(int pos) {
        videoView.seekTo(pos);
        // seeking after completion leaves the completed state
        if (playState == 3) {
            playState = 4;
        }
        updateProgress();
    }

    @Override
    public void updatePlayState() {
        controller.setPlayState(isPlaying());
    }

    @Override
    protected void updateProgress() {
        // Position goes through getCurrentPosition, so the completion pinning applies here as
        // well.
        int current = getCurrentPosition();
        int duration = getDuration();
        int percent = videoView.getBufferPercentage();
        // The controller gets position, length and buffer percentage in one call.
        controller.updateProgress(current, duration, percent);
    }

    @Override
    protected int getUpdatePlayTime() {
        return 20;
    }

    @Override
    protected View getMediaController() {
        return controller;
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void setOnPreparedListener(ExoPlayerWrapper.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setOnCompletionListener(ExoPlayerWrapper.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void setOnVideoSizeChangedListener(ExoPlayerWrapper.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        this.onVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    public void setOnVideoViewSizeChangedListener(DuExoGLVideoView.OnVideoViewSizeChangedListener onVideoViewSizeChangedListener) {
        this.onVideoViewSizeChangedListener = onVideoViewSizeChangedListener;
    }

    public void setOnErrorLietener(ExoPlayerWrapper.ErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnPlayBtnClickListener(OnClickListener onPlayBtnClickListener) {
        this.onPlayBtnClickListener = onPlayBtnClickListener;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.seekBarListener = onSeekBarChangeListener;
    }
}
