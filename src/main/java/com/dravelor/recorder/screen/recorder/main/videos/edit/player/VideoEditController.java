/*
 * Control bar for the edit player: it inflates its own layout and hands the base controller its
 * play button, progress bar and time labels. The play icon switches between pause and play
 * drawables as the playback state changes. It also adds a full-screen button that callers can show
 * or hide and attach listeners to.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

public class VideoEditController extends BaseEditPlayerController {
    private ImageView playButton;
    private SeekBar progressBar;
    private TextView playTimeView;
    private TextView totalTimeView;

    private ImageView fullScreenButton;

    public VideoEditController(Context context) {
        this(context, null);
    }

    public VideoEditController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        // Inflates the layout directly into this view, so the findViewById lookups that follow
        // search its children. The base class calls this method, which means the getters return
        // null until it has run.
        View.inflate(context, R.layout.durec_video_edit_controller, this);
        playButton = (ImageView) findViewById(R.id.edit_media_controller_play_btn);
        progressBar = (SeekBar) findViewById(R.id.edit_media_controller_progress);
        playTimeView = (TextView) findViewById(R.id.edit_media_controller_cur_time);
        totalTimeView = (TextView) findViewById(R.id.edit_media_controller_total_time);
        fullScreenButton = (ImageView) findViewById(R.id.edit_media_controller_full_screen);
    }

    @Override
    protected ImageView getPauseButton() {
        return playButton;
    }

    @Override
    protected TextView getTotalTimeTextView() {
        return totalTimeView;
    }

    @Override
    protected TextView getPlayTimeTextView() {
        return playTimeView;
    }

    @Override
    protected SeekBar getProgressSeekBar() {
        return progressBar;
    }

    @Override
    public void setPlayState(boolean playing) {
        // Shows the pause icon while playing and the play icon while paused.
        playButton.setImageResource(
                playing ? R.drawable.durec_video_edit_controller_pause_selector : R.drawable.durec_video_edit_controller_play_selector
        );
    }

    @Override
    protected boolean supportsFullScreen() {
        return true;
    }

    /**
     * Shows or hides the full screen button.
     *
     * @param isVisible flag.
     */
    public void setFullScreenVisible(boolean isVisible) {
        // Uses GONE rather than INVISIBLE, so a hidden button takes no layout space.
        fullScreenButton.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Get the full screen button.
     *
     * @return the instance.
     */
    public ImageView getFullScreenButton() {
        return fullScreenButton;
    }
}
