/*
 * Extends the base YouTube player with a playback controller that lives in its own application
 * window, added through the WindowManager rather than to the view tree. createControllerView
 * builds the controller, applies the stored click listeners again and adds the window. After that,
 * the stored layoutParams are edited and pushed with updateViewLayout whenever the player's height
 * changes, fullscreen switches, or visibilityCallback enters or leaves its fullscreen layout.
 * onStateChanged turns each player state transition into play-button visibility and auto-hide
 * settings on visibilityCallback. onDetachedFromWindow removes the window.
 */
package com.dravelor.recorder.screen.recorder.main.videos.youtube.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.controller.PlayerController;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.controller.YouTubeController;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.visibility.PlaybackCallback;
import com.dravelor.recorder.screen.recorder.utils.Logger;

public class DuYouTubePlayer extends BaseYouTubePlayer {
    /**
     * Both hooks read the fullscreen field when called. Entering clears FLAG_NOT_TOUCHABLE so the
     * controller window receives touches; exiting sets it again so the window receives none.
     */
    protected PlaybackCallback visibilityCallback = new PlaybackCallback() {
        @Override
        public boolean onEnterFullscreen() {
            return enterFullscreenLayout(fullscreen);
        }

        @Override
        public boolean onExitFullscreen() {
            return exitFullscreenLayout(fullscreen);
        }
    };

    /**
     * Optional; it is told of changes only when the enter or exit call passes notifyListener as
     * true.
     */
    private ControllerVisibilityListener controllerVisibilityListener;


    PlayerController controller;
    private WindowManager.LayoutParams layoutParams;
    private View.OnClickListener backClickListener;
    private View.OnClickListener playClickListener;
    private View.OnClickListener fullscreenClickListener;

    private WindowManager windowManager;

    /**
     * Set back to false each time a controller is created, and updated in onFullscreenChanged.
     */
    private boolean fullscreen;

    /**
     * Remembered so that a newly created controller starts with its play button hidden while
     * buffering.
     */
    private boolean buffering;

    /**
     * Null until the first onStateChanged call, and any comparison against null is simply false.
     */
    private PlayerState lastState;

    public DuYouTubePlayer(Context context) {
        this(context, null);
    }

    public DuYouTubePlayer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DuYouTubePlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The player starts with auto-hide off, and the visibility timer is started right away.
        visibilityCallback.setAutoHide(false);
        visibilityCallback.startVisibilityTimer();

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The window's height follows the player only outside fullscreen and only once a
                // controller exists; layoutParams is assigned alongside controller, so it is
                // non-null here. The equality check skips updates on layout passes that keep the
                // height; for example, a player that grows from 400 to 600 pixels gives the window
                // a height of 600.
                if (!fullscreen && controller != null && layoutParams.height != getHeight()) {
                    layoutParams.height = getHeight();
                    windowManager.updateViewLayout(controller, layoutParams);
                }
            }
        });
    }

    /**
     * createControllerView is final, so overriding this hook is the way to supply a different
     * controller or layout.
     */
    protected PlayerController createController() {
        PlayerController playerController = new PlayerController(getContext());
        playerController.setContentLayout(R.layout.durec_youtube_player_controller_layout);
        return playerController;
    }

    @Override
    protected final YouTubeController createControllerView(Context context) {
        fullscreen = false;
        final PlayerController playerController = createController();
        // A tap on the controller restarts the visibility timer.
        playerController.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                visibilityCallback.startVisibilityTimer();
            }
        });
        // The stored listeners are applied again here, so a listener set on an earlier controller
        // carries over; a field may still be null if its setter has not been called.
        playerController.setOnBackClickListener(backClickListener);

        if (buffering) {
            playerController.setPlayButtonVisible(false);
        } else {
            playerController.setPlayButtonVisible(true);
        }
        playerController.setPlayClickListener(playClickListener);
        playerController.setOnSeekBarChangeListener(seekBarChangeListener);
        playerController.setFullscreenClickListener(fullscreenClickListener);
        playerController.setInteractListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                visibilityCallback.refreshVisibility();
            }
        });

        layoutParams = createLayoutParams();
        this.controller = playerController;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The window starts as MATCH_PARENT in both directions; its height is later narrowed by
        // the layout listener or by enterFullscreenLayout.
        windowManager.addView(playerController, layoutParams);
        return playerController;
    }

    @Override
    protected void onFullscreenChanged(boolean fullscreen) {
        // The exit layout is applied whichever way the mode changes, and the listener hears false
        // only when leaving fullscreen. The field is updated before refreshVisibility, so from
        // then on the hooks above read the new mode.
        exitFullscreenLayout(!fullscreen);
        controller.setFullscreen(fullscreen);
        this.fullscreen = fullscreen;
        visibilityCallback.refreshVisibility();
    }

    @Override
    protected void onPlaybackResumed() {
        visibilityCallback.startVisibilityTimer();
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // FLAG_NOT_FOCUSABLE leaves key input with the window underneath, FLAG_NOT_TOUCH_MODAL
        // sends touches outside this window to the windows behind it, and FLAG_FULLSCREEN hides
        // the status bar while the window shows. The TRANSLUCENT format given here is then
        // replaced by RGBA_8888.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);

        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.windowAnimations = 0;
        return params;
    }

    /**
     * Only the stored flags change; they take effect at the next updateViewLayout. Before a
     * controller exists, this call does nothing.
     */
    protected void setControllerFocusable(boolean focusable) {
        if (layoutParams == null) {
            return;
        }
        if (focusable) {
            layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
    }

    /**
     * The notifyListener flag also sets the height: true fills the screen and reports the
     * controller as visible, while false keeps the player's current height. The method returns
     * true only when the controller allows the change and the update does not throw; any exception
     * gives false.
     */
    private boolean enterFullscreenLayout(boolean notifyListener) {
        try {
            if (controller.canEnterFullscreen()) {
                layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                layoutParams.height = notifyListener ? WindowManager.LayoutParams.MATCH_PARENT : getHeight();
                windowManager.updateViewLayout(controller, layoutParams);
                if (notifyListener && controllerVisibilityListener != null) {
                    controllerVisibilityListener.onControllerVisibilityChanged(true);
                }
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * This sets FLAG_NOT_TOUCHABLE and leaves the height as it is. As with entering, any exception
     * gives false.
     */
    private boolean exitFullscreenLayout(boolean notifyListener) {
        try {
            if (controller.canExitFullscreen()) {
                layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                windowManager.updateViewLayout(controller, layoutParams);
                if (notifyListener && controllerVisibilityListener != null) {
                    controllerVisibilityListener.onControllerVisibilityChanged(false);
                }
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void showController() {
        visibilityCallback.startVisibilityTimer();
    }

    /**
     * These setters store the listener and forward it, so they must not be called before
     * createControllerView has created the controller.
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        this.backClickListener = listener;
        controller.setOnBackClickListener(backClickListener);
    }

    public void setOnPlayClickListener(View.OnClickListener listener) {
        this.playClickListener = listener;
        controller.setPlayClickListener(playClickListener);
    }

    public void setOnFullscreenClickListener(View.OnClickListener listener) {
        this.fullscreenClickListener = listener;
        controller.setFullscreenClickListener(fullscreenClickListener);
    }

    public void setOnControllerVisibilityListener(ControllerVisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    /**
     * These are forwarded only and not stored, so createControllerView does not apply them to a
     * controller it creates later.
     */
    public void setOnVideoSwitchListener(PlayerController.VideoSwitchListener listener) {
        controller.setOnVideoSwitchListener(listener);
    }

    public void setOnAutoNextCancelClickListener(View.OnClickListener listener) {
        controller.setOnAutoNextCancelClickListener(listener);
    }

    public void setControlsState(boolean hasNext, boolean hasPrev) {
        controller.setControlsState(hasNext, hasPrev);
    }

    public void setVideoInfo(String name, String author) {
        controller.setVideoInfo(name, author);
    }

    @Override
    public void onVideoIdLoaded(String videoId) {
        super.onVideoIdLoaded(videoId);
        // The play button is hidden once a video id has loaded, been cued or ended, and shown
        // again after player initialisation.
        controller.setPlayButtonVisible(false);
    }

    @Override
    public void onVideoCued(String videoId) {
        super.onVideoCued(videoId);
        controller.setPlayButtonVisible(false);
    }

    @Override
    public void onVideoEnded() {
        super.onVideoEnded();
        controller.setPlayButtonVisible(false);
    }

    @Override
    public void onPlayerInitialized(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        super.onPlayerInitialized(provider, errorReason);
        controller.setPlayButtonVisible(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The exit layout is applied while the window is still attached; pending work on
        // visibilityCallback is cleared next, and then the window is removed at once so it does
        // not outlive the player view.
        exitFullscreenLayout(fullscreen);
        visibilityCallback.removeCallbacksAndMessages(null);
        windowManager.removeViewImmediate(controller);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onPlayerError(YouTubePlayer.ErrorReason errorReason) {
        super.onPlayerError(errorReason);
        // After an error the play button shows, and auto-hide is turned off so the controller
        // stays up.
        controller.setPlayButtonVisible(true);
        visibilityCallback.setAutoHide(false);
        visibilityCallback.refreshVisibility();
    }

    @Override
    protected void onStateChanged(PlayerState newState) {
        Logger.log("CustomYouTubePlayer", "lastState:" + lastState + " ,currentState:" + newState);
        // && binds tighter than ||, so auto-hide turns on for STOP to BUFFERING, for PAUSED to
        // PLAYING, or for any LOADED state.
        if (lastState == PlayerState.STOP && newState == PlayerState.BUFFERING
                || lastState == PlayerState.PAUSED && newState == PlayerState.PLAYING
                || newState == PlayerState.LOADED) {
            visibilityCallback.setAutoHide(true);
            visibilityCallback.refreshVisibility();
        }
        // This runs after the block above, so PAUSED, STOP and IDLE always end with auto-hide off.
        if (newState == PlayerState.PAUSED || newState == PlayerState.STOP || newState == PlayerState.IDLE) {
            visibilityCallback.setAutoHide(false);
            visibilityCallback.refreshVisibility();
        }
        if (newState == PlayerState.BUFFERING) {
            buffering = true;
        } else {
            buffering = false;
        }
        // The play button hides while seeking, buffering, loading, in error, on LOADED once a
        // video is loaded, or on a LOADING to STOP transition. Otherwise it shows, for example on
        // PAUSED to PLAYING.
        if (newState == PlayerState.SEEKING
                || newState == PlayerState.BUFFERING
                || newState == PlayerState.LOADING
                || newState == PlayerState.ERROR
                || newState == PlayerState.LOADED && isVideoLoaded()
                || lastState == PlayerState.LOADING && newState == PlayerState.STOP) {
            controller.setPlayButtonVisible(false);
        } else {
            controller.setPlayButtonVisible(true);
        }
        if (newState == PlayerState.SEEKING) {
            visibilityCallback.setAutoHide(false);
            visibilityCallback.refreshVisibility();
        } else if (lastState == PlayerState.SEEKING && newState == PlayerState.BUFFERING) {
            visibilityCallback.setAutoHide(true);
            visibilityCallback.refreshVisibility();
        }

        if (newState == PlayerState.ERROR) {
            visibilityCallback.stopVisibilityTimer();
        }
        // This is updated last, so every check above compares against the previous state.
        lastState = newState;
    }

    public interface ControllerVisibilityListener {
        void onControllerVisibilityChanged(boolean visible);
    }

}
