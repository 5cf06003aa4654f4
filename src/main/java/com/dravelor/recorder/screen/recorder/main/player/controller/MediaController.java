/*
 * Builds a two-row control strip in code. The top row holds back, cut, share and delete buttons;
 * the bottom row holds play/pause, the played time, a seek bar taking the remaining width, and the
 * total time. It keeps no playback state of its own: the player pushes position, duration and
 * buffer percentage through updateProgress and the play state through setPlayState, and callers
 * attach click and seek listeners through the setters.
 */
package com.dravelor.recorder.screen.recorder.main.player.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.utils.TimeFormatter;

/**
 * Controls over the local player: back, cut, share and delete in the top row, play/pause, the
 * played and total time and the seek bar (milliseconds) in the bottom row.
 */
public class MediaController extends LinearLayout {

    protected final ImageView backButton;
    protected final ImageView cutButton;
    protected final ImageView shareButton;
    protected final ImageView deleteButton;
    protected final ImageView pauseButton;
    protected final SeekBar seekBar;
    protected final TextView playTimeView;
    protected final TextView totalTimeView;

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout top = new LinearLayout(context);
        backButton = addButton(top, android.R.drawable.ic_menu_revert);
        cutButton = addButton(top, android.R.drawable.ic_menu_crop);
        shareButton = addButton(top, android.R.drawable.ic_menu_share);
        deleteButton = addButton(top, android.R.drawable.ic_menu_delete);
        // Delete starts hidden and shows only once a click listener is set.
        deleteButton.setVisibility(GONE);
        // Added first, so the top row is child 0 of this layout, which a subclass can hide by
        // index.
        addView(top);
        LinearLayout bottom = new LinearLayout(context);
        // Starts with the play icon until setPlayState switches it.
        pauseButton = addButton(bottom, R.drawable.durec_video_edit_controller_play_selector);
        playTimeView = new TextView(context);
        bottom.addView(playTimeView);
        seekBar = new SeekBar(context);
        // Width 0 with weight 1 gives the seek bar all the width the two time labels leave.
        bottom.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalTimeView = new TextView(context);
        bottom.addView(totalTimeView);
        addView(bottom);
    }

    private ImageView addButton(LinearLayout row, int icon) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        row.addView(button);
        return button;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        seekBar.setOnSeekBarChangeListener(l);
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void updateProgress(int position, int duration, int bufferPercentage) {
        // A duration of 0 or less leaves the max and the total label as they were.
        if (duration > 0) {
            seekBar.setMax(duration);
            totalTimeView.setText(TimeFormatter.formatDuration(duration));
        }
        // Set after the max, so a position above the old max is not clamped to it.
        seekBar.setProgress(position);
        // Buffering is shown as a share of the max: a max of 60000 at 25 percent gives a secondary
        // progress of 15000. Multiplying before dividing keeps the integer result exact.
        seekBar.setSecondaryProgress(seekBar.getMax() * bufferPercentage / 100);
        playTimeView.setText(TimeFormatter.formatDuration(position));
    }

    public void setPlayState(boolean playing) {
        pauseButton.setImageResource(playing ? R.drawable.durec_video_edit_controller_pause_selector
                : R.drawable.durec_video_edit_controller_play_selector);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setOnBackClickListener(View.OnClickListener l) {
        backButton.setOnClickListener(l);
    }

    public void setOnCutClickListener(View.OnClickListener l) {
        cutButton.setOnClickListener(l);
    }

    public void setOnShareClickListener(View.OnClickListener l) {
        shareButton.setOnClickListener(l);
    }

    public void setOnDeleteClickListener(View.OnClickListener l) {
        // A null listener hides the button again.
        deleteButton.setVisibility(l == null ? GONE : VISIBLE);
        deleteButton.setOnClickListener(l);
    }

    public void setOnPauseClickListener(View.OnClickListener l) {
        pauseButton.setOnClickListener(l);
    }
}
