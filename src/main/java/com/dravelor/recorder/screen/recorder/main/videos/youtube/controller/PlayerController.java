/*
 * Builds the player's control overlay from an inflated layout and exposes setters that wire each
 * control to listeners supplied from outside. setContentLayout must run before any find-based
 * setter, because find reads the inflated content. Next and previous report to the
 * VideoSwitchListener with source 0. Any touch-down on the overlay notifies the interact listener.
 * The next-video prompt is a text view that gets a title when shown and is hidden by its cancel
 * button.
 */
package com.dravelor.recorder.screen.recorder.main.videos.youtube.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

/**
 * The player's controls: back, play, previous and next, the position bar, fullscreen, the video's
 * name and author, and the prompt for the next video with its cancel button.
 */
public class PlayerController extends YouTubeController {

    public interface VideoSwitchListener {
        /** next: to the next video (else the previous); source: 0 a button, 1 the automatic next. */
        void onVideoSwitch(boolean next, int source);
    }

    private View content;
    private boolean fullscreen;
    private VideoSwitchListener switchListener;
    private View.OnClickListener interactListener;

    public PlayerController(Context context) {
        super(context);
    }

    public void setContentLayout(int layoutRes) {
        // Clears the views of an earlier layout so that only one content tree is attached and
        // searched by find.
        removeAllViews();
        content = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(content);
        // Next and previous are wired here rather than through setters, so they report through
        // switchVideo.
        content.findViewById(R.id.player_next).setOnClickListener(v -> switchVideo(true));
        content.findViewById(R.id.player_previous).setOnClickListener(v -> switchVideo(false));
    }

    private void switchVideo(boolean next) {
        if (switchListener != null) {
            // Source 0 marks a button press; with no listener set, the press does nothing.
            switchListener.onVideoSwitch(next, 0);
        }
    }

    private View find(int id) {
        return content.findViewById(id);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN counts, so one gesture notifies once; the result of super is returned,
        // so the event still reaches the children.
        if (interactListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            interactListener.onClick(this);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setInteractListener(View.OnClickListener listener) {
        interactListener = listener;
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        find(R.id.durec_back).setOnClickListener(listener);
    }

    public void setPlayClickListener(View.OnClickListener listener) {
        find(R.id.player_play).setOnClickListener(listener);
    }

    public void setPlayButtonVisible(boolean visible) {
        find(R.id.player_play).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        ((SeekBar) find(R.id.player_seekbar)).setOnSeekBarChangeListener(listener);
    }

    public void setFullscreenClickListener(View.OnClickListener listener) {
        find(R.id.player_fullscreen).setOnClickListener(listener);
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // The button is marked selected while fullscreen; the field itself only records the flag.
        find(R.id.player_fullscreen).setSelected(fullscreen);
    }

    /** The controls can be shown over the video while they are laid out. */
    public boolean canEnterFullscreen() {
        return content != null;
    }

    public boolean canExitFullscreen() {
        return content != null;
    }

    public void setOnVideoSwitchListener(VideoSwitchListener listener) {
        switchListener = listener;
    }

    public void setOnAutoNextCancelClickListener(View.OnClickListener listener) {
        find(R.id.player_next_cancel).setOnClickListener(v -> {
            // The prompt is hidden before the listener runs, so the listener already sees it gone.
            find(R.id.player_next_prompt).setVisibility(GONE);
            listener.onClick(v);
        });
    }

    @Override
    public void setControlsState(boolean hasNext, boolean hasPrevious) {
        // Arguments arrive next first, while BaseYouTubePlayer.setNavigationEnabled takes previous
        // first and swaps them on the way here.
        find(R.id.player_next).setEnabled(hasNext);
        find(R.id.player_previous).setEnabled(hasPrevious);
    }

    /**
     * Shows "name - author", or only the name when author is null; for example "Clip" and "Studio"
     * give "Clip - Studio".
     */
    public void setVideoInfo(String name, String author) {
        ((TextView) find(R.id.player_title)).setText(author == null ? name : name + " - " + author);
    }

    @Override
    public void showNextVideoPrompt(String title, String coverUrl) {
        ((TextView) find(R.id.player_next_prompt)).setText(title);
        // The prompt stays visible until its cancel button hides it or setContentLayout replaces
        // the views.
        find(R.id.player_next_prompt).setVisibility(VISIBLE);
    }
}
