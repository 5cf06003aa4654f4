/*
 * Wraps a YouTubePlayer and turns its state and playback callbacks into one PlayerState, a few
 * flags and optional listeners. A load goes through onVideoIdLoaded, which loads or cues depending
 * on autoPlay. The player's callbacks then set videoLoaded on load and completed on end, and move
 * the state through LOADING, LOADED, BUFFERING, PLAYING, PAUSED, STOP or ERROR. Each change passes
 * through setState to the onStateChanged hook and the listener. release drops the player and
 * clears videoLoaded, and the next onVideoIdLoaded creates a new player. The subclass supplies the
 * controller view in the constructor.
 */
package com.dravelor.recorder.screen.recorder.main.videos.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.dravelor.recorder.screen.recorder.main.videos.youtube.controller.YouTubeController;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * The view that holds a YouTube player and its controls: it loads a video by id, plays, pauses and
 * seeks it, follows the player's state and tells its listeners. Subclasses make the controls.
 */
public abstract class BaseYouTubePlayer extends FrameLayout implements YouTubePlayer.Provider {

    /**
     * IDLE comes only from the initial value and reset, and SEEKING only from the seek bar; the
     * other states follow the player's callbacks.
     */
    public enum PlayerState {
        IDLE, LOADING, LOADED, BUFFERING, PLAYING, PAUSED, SEEKING, STOP, ERROR
    }

    public interface InitialResultListener {
        void onInitialResult(YouTubeInitializationResult result);
    }

    public interface VideoLoadedListener {
        void onVideoLoaded();
    }

    public interface VideoErrorListener {
        void onVideoError(String error);
    }

    public interface FullscreenChangedListener {
        void onFullscreenChanged(boolean fullscreen);
    }

    public interface PlayStateChangedListener {
        void onPlayStateChanged(PlayerState state);
    }

    public interface VideoCompletedListener {
        void onVideoCompleted();
    }

    /**
     * Null after release until the next onVideoIdLoaded.
     */
    protected YouTubePlayer player;
    private final YouTubeController controllerView;
    private InitialResultListener initialResultListener;
    private VideoLoadedListener videoLoadedListener;
    private VideoErrorListener videoErrorListener;
    private FullscreenChangedListener fullscreenChangedListener;
    private PlayStateChangedListener playStateChangedListener;
    private VideoCompletedListener videoCompletedListener;
    /**
     * Kept so that play() can load the last video again after an error or a release.
     */
    private String videoId;
    private boolean autoPlay;
    /**
     * True from onLoaded until a new load, an error, reset or release; play() uses it to choose
     * between resuming and reloading.
     */
    private boolean videoLoaded;
    /**
     * Set when the video ends, and cleared by onPlaying, a new load or reset.
     */
    private boolean completed;
    private boolean initialized;
    private PlayerState state = PlayerState.IDLE;

    /** Seeking with the controls' bar moves the video to the bar's position (in ms). */
    protected SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // SEEKING is reported as soon as the thumb is grabbed; onSeekTo later moves the state
            // back to PLAYING or PAUSED.
            setState(PlayerState.SEEKING);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar's progress is passed on as milliseconds, so the bar's range must be in
            // milliseconds of the video.
            seekTo(seekBar.getProgress());
        }
    };

    public BaseYouTubePlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs in the constructor, before subclass field initializers, so createControllerView
        // must not rely on subclass fields.
        controllerView = createControllerView(context);
        player = newPlayer();
    }

    /** A released player is made again for the next video. */
    private YouTubePlayer newPlayer() {
        YouTubePlayer player = new YouTubePlayer();
        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {
                setState(PlayerState.LOADING);
            }

            @Override
            public void onLoaded(String id) {
                // Set before the hook and the listener run, so both already see isVideoLoaded() as
                // true.
                videoLoaded = true;
                onVideoCued(id);
                setState(PlayerState.LOADED);
                if (videoLoadedListener != null) {
                    videoLoadedListener.onVideoLoaded();
                }
            }

            @Override
            public void onVideoStarted() {
                // A started video is reported as BUFFERING; PLAYING comes only from onPlaying.
                setState(PlayerState.BUFFERING);
            }

            @Override
            public void onVideoEnded() {
                // Set before the hook and the listener, so both see isCompleted() as true.
                completed = true;
                // Qualified so that it calls the outer hook, which sets STOP, rather than
                // recursing into this callback.
                BaseYouTubePlayer.this.onVideoEnded();
                if (videoCompletedListener != null) {
                    videoCompletedListener.onVideoCompleted();
                }
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason reason) {
                onPlayerError(reason);
            }
        });
        player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
            @Override
            public void onPlaying() {
                // Playing again after the end clears completed.
                completed = false;
                setState(PlayerState.PLAYING);
                onPlaybackResumed();
            }

            @Override
            public void onPaused() {
                setState(PlayerState.PAUSED);
            }

            @Override
            public void onSeekTo(int newPositionMillis) {
                // Settles the state after a seek by asking the player whether it is playing.
                setState(isPlaying() ? PlayerState.PLAYING : PlayerState.PAUSED);
            }
        });
        return player;
    }

    protected abstract YouTubeController createControllerView(Context context);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the first attach reports SUCCESS; later re-attaches stay silent.
        if (!initialized) {
            initialized = true;
            onPlayerInitialized(this, YouTubeInitializationResult.SUCCESS);
        }
    }

    private void setState(PlayerState newState) {
        // The field is set before the hook and the listener run, so getState() inside them already
        // returns the new state.
        state = newState;
        onStateChanged(newState);
        if (playStateChangedListener != null) {
            playStateChangedListener.onPlayStateChanged(newState);
        }
    }

    protected void onStateChanged(PlayerState newState) {
    }

    protected void onFullscreenChanged(boolean fullscreen) {
    }

    protected void onPlaybackResumed() {
    }

    public void onPlayerInitialized(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (initialResultListener != null) {
            initialResultListener.onInitialResult(result);
        }
    }

    protected void onPlayerError(YouTubePlayer.ErrorReason reason) {
        // Cleared so that a later play() loads the video again by id instead of calling play on a
        // failed load.
        videoLoaded = false;
        setState(PlayerState.ERROR);
        if (videoErrorListener != null) {
            videoErrorListener.onVideoError(reason.name());
        }
    }

    /** Loads the video: played at once with auto play, otherwise cued. */
    public void onVideoIdLoaded(String videoId) {
        // Creates again the player dropped by release, so a new load is the way back after
        // release.
        if (player == null) {
            player = newPlayer();
        }
        this.videoId = videoId;
        videoLoaded = false;
        completed = false;
        if (autoPlay) {
            player.loadVideo(videoId);
        } else {
            player.cueVideo(videoId);
        }
    }

    public void onVideoCued(String videoId) {
    }

    /** The video stopped (played to its end, or ended by the page before another load). */
    public void onVideoEnded() {
        setState(PlayerState.STOP);
    }

    protected boolean isVideoLoaded() {
        return videoLoaded;
    }

    public PlayerState getState() {
        return state;
    }

    public void setFullscreen(boolean fullscreen) {
        onFullscreenChanged(fullscreen);
        if (fullscreenChangedListener != null) {
            fullscreenChangedListener.onFullscreenChanged(fullscreen);
        }
    }

    public void showNextVideoPrompt(String title, String coverUrl) {
        controllerView.showNextVideoPrompt(title, coverUrl);
    }

    public void setNavigationEnabled(boolean hasPrevious, boolean hasNext) {
        // Argument order is swapped here: this method takes previous first, the controller takes
        // next first.
        controllerView.setControlsState(hasNext, hasPrevious);
    }

    public void reset() {
        if (isPlaying()) {
            player.pause();
        }
        videoLoaded = false;
        completed = false;
        // The state is set directly, so neither onStateChanged nor the listener hears of the
        // return to IDLE.
        state = PlayerState.IDLE;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void release() {
        if (player != null) {
            player.release();
            // Nulled so that the getters return 0 and the next load creates a new player.
            player = null;
        }
        videoLoaded = false;
    }

    public int getDurationMs() {
        return player == null ? 0 : player.getDurationMillis();
    }

    public int getCurrentTimeMs() {
        return player == null ? 0 : player.getCurrentTimeMillis();
    }

    public void seekTo(int ms) {
        if (player != null) {
            player.seekToMillis(ms);
        }
    }

    /** Plays the loaded video, or loads the video and plays it. */
    public void play() {
        if (videoLoaded) {
            player.play();
        } else if (videoId != null) {
            boolean wasAutoPlay = autoPlay;
            // autoPlay is forced on only for this call, so onVideoIdLoaded uses loadVideo, and is
            // then restored so later loads keep the caller's setting. If no id was ever loaded,
            // nothing happens.
            autoPlay = true;
            onVideoIdLoaded(videoId);
            autoPlay = wasAutoPlay;
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        // False once the player is released, so callers such as reset need no null check of their
        // own.
        return player != null && player.isPlaying();
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setOnInitialResultListener(InitialResultListener listener) {
        initialResultListener = listener;
    }

    public void setOnVideoLoadedListener(VideoLoadedListener listener) {
        videoLoadedListener = listener;
    }

    public void setOnVideoErrorListener(VideoErrorListener listener) {
        videoErrorListener = listener;
    }

    public void setOnFullscreenChangedListener(FullscreenChangedListener listener) {
        fullscreenChangedListener = listener;
    }

    public void setOnPlayStateChangedListener(PlayStateChangedListener listener) {
        playStateChangedListener = listener;
    }

    public void setOnVideoCompletedListener(VideoCompletedListener listener) {
        videoCompletedListener = listener;
    }
}
