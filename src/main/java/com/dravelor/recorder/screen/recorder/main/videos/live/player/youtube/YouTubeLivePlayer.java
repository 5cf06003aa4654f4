/*
 * Wraps the base YouTube player for live streams by building a LiveController as its controller
 * and forwarding chat, comment, subscribe, title and fullscreen settings to it. The controller is
 * created in createController and kept in a field that every other method dereferences, so none of
 * them work before that call. Player errors and state changes drive the controller's reload
 * button, and fullscreen changes toggle whether the controller can take focus.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.player.youtube;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubePlayer;
import com.rx2androidnetworking.R;
import com.dravelor.recorder.screen.recorder.main.videos.live.detail.comment.live.data.LiveComment;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.controller.PlayerController;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.player.BaseYouTubePlayer;
import com.dravelor.recorder.screen.recorder.main.videos.youtube.player.DuYouTubePlayer;

import java.util.ArrayList;
import java.util.List;

public class YouTubeLivePlayer extends DuYouTubePlayer {

    private boolean chatEnabled;
    /**
     * No initializer, so a value stored by createController during the superclass constructor is
     * not reset when this class's field initialization runs.
     */
    private LiveController liveController;

    public YouTubeLivePlayer(Context context) {
        this(context, null);
    }

    public YouTubeLivePlayer(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public YouTubeLivePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Reads liveController, which only createController assigns, so this works only if that
        // call has already happened; the cast requires the controller's layout params to be
        // WindowManager.LayoutParams. Resize plus always-hidden keeps the soft keyboard closed at
        // start and resizes the window when it does open.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) liveController.getLayoutParams();
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
    }

    public void setCommentFuncEnabled(boolean enabled) {
        liveController.setCommentFuncEnabled(enabled);
    }

    public void enterFullscreenLayout(boolean enabled) {
        liveController.enterFullscreenLayout(enabled);
    }

    public void setCommentEditViewEnabled(boolean enabled) {
        liveController.setCommentEditViewEnabled(enabled);
    }

    public void setChannelName(String name) {
        liveController.setChannelName(name);
    }

    public void exitFullscreenLayout(boolean clear) {
        liveController.exitFullscreenLayout(clear);
    }

    public void setChatEnabled(boolean enabled) {
        this.chatEnabled = enabled;
        liveController.setChatEnabled(enabled);
    }

    public void setShowSubscribe(boolean show) {
        liveController.setShowSubscribe(show);
    }

    public void setFullscreenEnabled(boolean enabled) {
        liveController.setFullscreenEnabled(enabled);
    }

    public void setVideoTitle(String title) {
        liveController.setTitle(title);
    }

    // Pads the top of the player and of its controller by the same dimension.
    public void createLayoutParams() {
        int topPadding = getResources().getDimensionPixelSize(R.id.time);
        setPadding(0, topPadding, 0, 0);
        liveController.setTopPadding(topPadding);
    }
    @Override
    protected void onFullscreenChanged(boolean isFullscreen) {
        super.onFullscreenChanged(isFullscreen);
        // The controller can take focus only while fullscreen.
        setControllerFocusable(isFullscreen);
    }

    @Override
    protected PlayerController createController() {
        liveController = new LiveController(getContext());
        return liveController;
    }

    @Override
    protected void onPlayerError(YouTubePlayer.ErrorReason reason) {
        super.onPlayerError(reason);
        // Shows reload after an error; the next state change recomputes the visibility.
        liveController.setReloadButtonVisible(true);
    }

    @Override
    protected void onStateChanged(BaseYouTubePlayer.PlayerState state) {
        super.onStateChanged(state);
        // Visible only in IDLE, so any other state hides it again, including one that follows an
        // error.
        liveController.setReloadButtonVisible(state == BaseYouTubePlayer.PlayerState.IDLE);
    }

    public void setComments(List<LiveComment> commentList) {
        // Turns the comment feature on before handing over comments. The controller gets its own
        // copy, so later edits to the caller's list are not passed along; a null list throws from
        // addAll.
        setCommentFuncEnabled(true);
        List<LiveComment> commentList_ = new ArrayList<>();
        commentList_.addAll(commentList);
        liveController.setComments(commentList_);
    }

    public void setLiveControllerListener(LiveController.LiveControllerListener liveControllerListener) {
        liveController.setLiveControllerListener(liveControllerListener);
    }

    public View getSubscribeView() {
        return liveController.getSubscribeView();
    }

    public void release() {
        player.release();
    }
}
