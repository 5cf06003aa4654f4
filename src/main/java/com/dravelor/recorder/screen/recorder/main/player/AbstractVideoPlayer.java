/*
 * Keeps a controller view's visibility and progress display in step with playback, for subclasses
 * that supply the controller, the play state, the progress update and the playing check. A
 * main-looper handler carries two messages. Message 1 refreshes progress and reposts itself every
 * getUpdatePlayTime() ms while isPlaying() holds. Message 2 hides the controller after a timeout,
 * unless a seek or a touch on the seek bar is under way. showControllerWithTimeout fades a hidden
 * controller in, restarts the progress loop and rearms the hide timer; hideController cancels that
 * timer, and both read and write the controllerShown flag.
 */
package com.dravelor.recorder.screen.recorder.main.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Base of the players: shows and hides the media controller (message 2 hides it after a timeout)
 * and refreshes the progress while playing (message 1). playState: 2 started, 3 completed, 4
 * seeked after completion.
 */
public abstract class AbstractVideoPlayer extends FrameLayout {

    public interface ControllerVisibilityListener {
        void onControllerVisibilityChanged(int visibility);
    }

    protected boolean controllerShown;
    protected boolean seeking;
    protected boolean isTrackingTouch;
    protected int playState;
    protected ControllerVisibilityListener visibilityListener;
    protected ValueAnimator controllerAnimator;
    private boolean showControllerEnabled = true;

    /**
     * Built on the main looper, so both messages are handled on the UI thread, where the
     * controller view may be changed.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateProgress();
                if (isPlaying()) {
                    // The loop ends by itself once playback stops, because no new message 1 is
                    // posted; the next startUpdateProgress or show call restarts it.
                    sendEmptyMessageDelayed(1, getUpdatePlayTime());
                }
            } else if (msg.what == 2 && !seeking && !isTrackingTouch) {
                // A hide that falls due during a seek or touch is dropped, not delayed, and this
                // class posts no new one, so the controller stays until a later show call sets a
                // timer.
                hideController();
            }
        }
    };

    public AbstractVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fades alpha from 0 to 1 over 200 ms; it runs only when showing, while hiding switches
        // visibility at once.
        controllerAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
        controllerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                View controller = getMediaController();
                if (controller != null) {
                    // The controller is looked up on every frame, so a subclass may return a
                    // different view, or null, at any time.
                    controller.setAlpha((Float) animation.getAnimatedValue());
                }
            }
        });
    }

    protected abstract void updateProgress();

    protected abstract void updatePlayState();

    protected abstract View getMediaController();

    protected abstract boolean isPlaying();

    protected int getUpdatePlayTime() {
        return 200;
    }

    public void showController() {
        // The default timeout is 3000 ms.
        showControllerWithTimeout(3000);
    }

    /** Shows the controller; a timeout of 0 keeps it shown. */
    public void showControllerWithTimeout(int timeout) {
        View controller = getMediaController();
        if (!showControllerEnabled || controller == null) {
            return;
        }
        // Only the change from hidden to shown fades in and calls onControllerShown; a call while
        // already shown just refreshes the state and rearms the timer.
        if (!controllerShown) {
            controllerShown = true;
            controller.setVisibility(View.VISIBLE);
            controllerAnimator.start();
            onControllerShown();
        }
        updatePlayState();
        startUpdateProgress();
        // Dropping the pending hide first makes every call restart the countdown: a call 2.5 s
        // into a 3 s timeout keeps the controller up for another 3 s, and a timeout of 0 leaves it
        // up until hideController.
        handler.removeMessages(2);
        if (timeout > 0) {
            handler.sendEmptyMessageDelayed(2, timeout);
        }
    }

    protected void setProgress(int timeout) {
        // Passes its argument on as the hide timeout, so 0 shows the controller with no timer.
        showControllerWithTimeout(timeout);
    }

    public void hideController() {
        View controller = getMediaController();
        // The pending hide is cancelled even when the controller is already hidden.
        handler.removeMessages(2);
        if (controllerShown && controller != null) {
            controllerShown = false;
            // The alpha is left at 1 here; the next show restarts the fade from 0.
            controller.setVisibility(View.INVISIBLE);
            onControllerHidden();
        }
    }

    protected void onControllerShown() {
    }

    protected void onControllerHidden() {
    }

    protected void startUpdateProgress() {
        // Removing first keeps a single refresh chain, since each message 1 reposts itself while
        // playing.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    public boolean isControllerShown() {
        return controllerShown;
    }

    public void setShowController(boolean show) {
        // While disabled, showControllerWithTimeout returns at once, so the controller stays
        // hidden until this is set true again.
        showControllerEnabled = show;
        if (!show) {
            hideController();
        }
    }

    public void resetPlayback() {
        // Clears playState before the play button is refreshed, then shows the controller with no
        // hide timer.
        playState = 0;
        updatePlayState();
        showControllerWithTimeout(0);
    }

    public void updatePlayButton() {
        updatePlayState();
    }

    public void setOnControllerVisibilityChangeListener(ControllerVisibilityListener l) {
        visibilityListener = l;
    }

    public void updateControllerLayout() {
        View controller = getMediaController();
        if (controller != null) {
            controller.requestLayout();
        }
    }
}
