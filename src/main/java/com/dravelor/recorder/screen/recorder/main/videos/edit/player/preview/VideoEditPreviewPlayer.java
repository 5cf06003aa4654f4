/*
 * Builds its controls in code rather than from a layout. The top row holds back and save; the
 * bottom row holds the play button, the played time, the seek bar and the total time. Back and
 * save clicks go to listeners set on the player, and play, pause and seek come from the base
 * player. The main video's path is kept so that onResume can reload the video view after stop()
 * has released its player.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.player.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.BaseEditPlayer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.BaseEditPlayerController;

/**
 * Full-screen preview of an edit: back and save on top, play/pause, times and the seek bar at the
 * bottom. After stop(), onResume() opens the video again.
 */
public class VideoEditPreviewPlayer extends BaseEditPlayer {
    /**
     * Remembers that a video was set, for onResume.
     */
    private String videoPath;
    /**
     * Stored by setVideoPaths and not read anywhere else in this class.
     */
    private String[] videoPaths = new String[0];

    public VideoEditPreviewPlayer(Context context) {
        super(context);
    }

    public VideoEditPreviewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Left empty: nothing is inflated over the video apart from the controller.
     */
    @Override
    protected void inflateLayout() {
    }

    @Override
    protected BaseEditPlayerController onCreateController() {
        // Runs from the base constructor after the video view is added, so the controller is drawn
        // above the video and fills the player.
        PreviewController controller = new PreviewController(getContext());
        addView(controller, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return controller;
    }

    @Override
    public void setVideoPath(String path) {
        videoPath = path;
        super.setVideoPath(path);
    }

    /** Other videos of the edit (intro, outro); the preview plays the main one. */
    public void setVideoPaths(String[] paths) {
        videoPaths = paths == null ? new String[0] : paths;
    }

    /**
     * The controller is always the PreviewController made in onCreateController, which is what
     * makes this cast hold.
     */
    public void setOnBackClickListener(OnClickListener l) {
        ((PreviewController) controller).backButton.setOnClickListener(l);
    }

    public void setOnSaveClickListener(OnClickListener l) {
        ((PreviewController) controller).saveButton.setOnClickListener(l);
    }

    /** Plays the range again from its start. */
    public void restart() {
        // Setting the ended state makes start() seek back to the range start first.
        playState = 3;
        start();
    }

    public void refreshLayout() {
        updateControllerLayout();
    }

    /** Stops playback and the controls while the edit is saved. */
    public void prepareForSave() {
        pause();
        // Hides the controls so nothing can be tapped while the edit is saved.
        setShowController(false);
    }

    public void onResume() {
        // Reloads only when the player has been released (after stop()) and a path was set; a live
        // player is left alone.
        if (videoView.getPlayer() == null && videoPath != null) {
            videoView.reload();
        }
    }

    static class PreviewController extends BaseEditPlayerController {
        ImageView backButton;
        TextView saveButton;
        ImageView playButton;
        SeekBar seekBar;
        TextView playTime;
        TextView totalTime;

        PreviewController(Context context) {
            super(context, null, 0);
        }

        @Override
        protected void initViews() {
            // The top row holds back on the left, then save, which takes the remaining width
            // through weight 1 and aligns its text to the end.
            LinearLayout top = new LinearLayout(context);
            backButton = new ImageView(context);
            backButton.setImageResource(android.R.drawable.ic_menu_revert);
            top.addView(backButton);
            saveButton = new TextView(context);
            saveButton.setText(android.R.string.ok);
            saveButton.setGravity(Gravity.END);
            top.addView(saveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
            LinearLayout bottom = new LinearLayout(context);
            playButton = new ImageView(context);
            playButton.setImageResource(R.drawable.durec_video_edit_controller_play_selector);
            bottom.addView(playButton);
            playTime = new TextView(context);
            bottom.addView(playTime);
            // Weight 1 lets the seek bar fill the space between the two time labels.
            seekBar = new SeekBar(context);
            bottom.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            totalTime = new TextView(context);
            bottom.addView(totalTime);
            addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }

        @Override
        protected ImageView getPauseButton() {
            return playButton;
        }

        @Override
        protected TextView getTotalTimeTextView() {
            return totalTime;
        }

        @Override
        protected TextView getPlayTimeTextView() {
            return playTime;
        }

        @Override
        protected SeekBar getProgressSeekBar() {
            return seekBar;
        }

        @Override
        public void setPlayState(boolean playing) {
            // Swaps the play and pause images to match whether the video is playing.
            playButton.setImageResource(playing ? R.drawable.durec_video_edit_controller_pause_selector
                    : R.drawable.durec_video_edit_controller_play_selector);
        }
    }
}
