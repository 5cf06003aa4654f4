/*
 * Base for the edit players' control panels. The constructor builds the subclass's views through
 * initViews. The pause button's clicks and the seek bar's changes are forwarded to listeners the
 * player sets. updateProgress shows a position and duration in the seek bar and two time labels.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.utils.TimeFormatter;

/**
 * Controls of the edit players: play/pause, the played and total time and the seek bar
 * (milliseconds of the edited timeline). Subclasses build the views in initViews and hand them
 * out through the getters.
 */
public abstract class BaseEditPlayerController extends FrameLayout {
    protected Context context;

    /**
     * initViews runs inside this constructor, before the subclass's field initializers; an
     * initializer on a view field would overwrite what initViews assigned.
     */
    public BaseEditPlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    protected abstract void initViews();

    protected abstract ImageView getPauseButton();

    protected abstract TextView getTotalTimeTextView();

    protected abstract TextView getPlayTimeTextView();

    protected abstract SeekBar getProgressSeekBar();

    public abstract void setPlayState(boolean playing);

    protected boolean supportsFullScreen() {
        return false;
    }

    public void setOnPauseClickListener(OnClickListener l) {
        getPauseButton().setOnClickListener(l);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        getProgressSeekBar().setOnSeekBarChangeListener(l);
    }

    public void updateProgress(int position, int duration) {
        SeekBar seekBar = getProgressSeekBar();
        // A duration of 0 or less leaves the seek bar maximum and total time label unchanged, but
        // the position is still shown.
        if (duration > 0) {
            seekBar.setMax(duration);
            getTotalTimeTextView().setText(TimeFormatter.formatDuration(duration));
        }
        seekBar.setProgress(position);
        getPlayTimeTextView().setText(TimeFormatter.formatDuration(position));
    }

    /**
     * Reads the value back from the seek bar, so it is the last position set or dragged.
     */
    public int getProgress() {
        return getProgressSeekBar().getProgress();
    }

    public int getMaxProgress() {
        return getProgressSeekBar().getMax();
    }
}
