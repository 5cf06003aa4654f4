/*
 * Builds an edit-screen player that plays only the kept (trimmed) range of a source video under a
 * controller the subclass supplies. The constructor first calls inflateLayout, then puts the video
 * view beneath everything at index 0 and wires the view's prepared, completion and state
 * callbacks. Only then does it ask the subclass for the controller, whose play button and seek bar
 * drive start, pause and seeks. Progress updates compare the video position with the range end,
 * end playback there, and push each position to the controller and the position listener. Crop,
 * rotation and the intro and outro sections are kept alongside: rotating turns the crop, and
 * setProgress splits a whole-timeline position among intro, video and outro.
 */
package com.dravelor.recorder.screen.recorder.main.videos.edit.player;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import com.dravelor.recorder.screen.recorder.main.player.AbstractVideoPlayer;
import com.dravelor.recorder.screen.recorder.main.player.exo.DuExoGLVideoView;
import com.dravelor.recorder.screen.recorder.main.player.exo.ExoPlayerWrapper;
import com.dravelor.recorder.screen.recorder.main.videos.edit.activities.inoutro.IntroOutroTemplateContainer;
import com.dravelor.recorder.screen.recorder.main.videos.edit.data.EditData;
import com.dravelor.recorder.screen.recorder.main.videos.edit.player.section.TimelineSection;

/**
 * Player of the edit screens: a video view under the layout the subclass inflates, and the
 * subclass's controller. With edit data it plays the kept range (the trim) of the source; times
 * are source milliseconds. The render names say which edits the device's GL renderer draws over
 * the frames (crop, rotation, captions, ...); this player keeps them for it.
 */
public abstract class BaseEditPlayer extends AbstractVideoPlayer {

    public interface ControllerVisibilityCallback {
        void onVisibilityChanged(boolean visible, int oldVisibility, int newVisibility);
    }

    public interface ReadyCallback {
        void onReady();
    }

    public interface PlayPositionListener {
        void onPositionChanged(int position, int duration);
    }

    protected final DuExoGLVideoView videoView;
    protected BaseEditPlayerController controller;
    protected EditData editData;
    /**
     * setRenderNames replaces null with an empty array, so this is never null.
     */
    private String[] renderNames = new String[0];
    private int timeRenderFlags;
    /**
     * Crop in fractions of the frame (0 to 1), held as a private copy so callers cannot change it
     * afterwards.
     */
    private RectF cropRect;
    private IntroOutroTemplateContainer introOutroContainer;
    private TimelineSection introSection;
    private TimelineSection outroSection;
    /**
     * Last degrees passed to applyRotation; the next call counts its quarter turns from this
     * value.
     */
    private int rotation;
    private PlayPositionListener positionListener;
    private ExoPlayerWrapper.OnPreparedListener preparedListener;
    private ExoPlayerWrapper.OnCompletionListener completionListener;
    private ControllerVisibilityCallback controllerCallback;
    private ReadyCallback readyCallback;
    private Runnable startListener;
    /**
     * setPlayerStateListener replaces every entry and addPlayerListener appends one; the
     * dispatcher in the constructor fans each engine event out to all of them.
     */
    private final List<ExoPlayerWrapper.PlayerStateListener> stateListeners = new ArrayList<>();

    public BaseEditPlayer(Context context) {
        this(context, null);
    }

    public BaseEditPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * inflateLayout and onCreateController run from inside this constructor, so a subclass's own
     * field initializers have not run yet; inflateLayout also runs before videoView is assigned.
     */
    public BaseEditPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
        videoView = new DuExoGLVideoView(context);
        // Index 0 keeps the video under anything the subclass inflated and under the controller
        // added later.
        addView(videoView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setOnPreparedListener(new ExoPlayerWrapper.OnPreparedListener() {
            @Override
            public void onPrepared(ExoPlayerWrapper player) {
                // Every prepare starts at the trim start, so the first frame shown is the first
                // kept one. The controller is shown next, then the prepared listener and the ready
                // callback run, in that order.
                seekToPosition(getRangeStart());
                showController();
                if (preparedListener != null) {
                    preparedListener.onPrepared(player);
                }
                if (readyCallback != null) {
                    readyCallback.onReady();
                }
            }
        });
        videoView.setOnCompletionListener(new ExoPlayerWrapper.OnCompletionListener() {
            @Override
            public void onCompletion(ExoPlayerWrapper player) {
                // The end of the source goes through onPlayEnd, the same path updateProgress takes
                // when the position reaches the trim end.
                onPlayEnd(player);
            }
        });
        videoView.setPlayerStateListener(new ExoPlayerWrapper.PlayerStateListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState, int duration) {
                // Iterating a copy lets a listener add or remove listeners during its callback
                // without a ConcurrentModificationException.
                for (ExoPlayerWrapper.PlayerStateListener l : new ArrayList<>(stateListeners)) {
                    l.onPlayerStateChanged(playWhenReady, playbackState, duration);
                }
            }

            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState, int seekAction) {
                for (ExoPlayerWrapper.PlayerStateListener l : new ArrayList<>(stateListeners)) {
                    l.onStateChanged(playWhenReady, playbackState, seekAction);
                }
            }
        });
        controller = onCreateController();
        controller.setOnPauseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        controller.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateProgress sets the seek bar's progress, which also fires this callback with
                // fromUser false; acting only on user drags keeps those updates from turning into
                // seeks.
                if (fromUser) {
                    seekToPosition(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTrackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTrackingTouch = false;
            }
        });
    }

    protected abstract void inflateLayout();

    protected abstract BaseEditPlayerController onCreateController();

    /**
     * Leaves playState at 3; start() and seekToPosition test for this value, so the next start
     * rewinds to the range start.
     */
    private void onPlayEnd(ExoPlayerWrapper player) {
        playState = 3;
        videoView.pause();
        updatePlayState();
        if (completionListener != null) {
            completionListener.onCompletion(player);
        }
    }

    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    public void setVideoEditPlayerInfo(EditData data) {
        editData = data;
    }

    public void setRenderNames(String[] names) {
        renderNames = names == null ? new String[0] : names;
    }

    public String[] getRenderNames() {
        return renderNames;
    }

    /** Which times the controller shows (edited or source); kept for the time renderer. */
    public void setTimeRenderFlags(int flags) {
        timeRenderFlags = flags;
    }

    /**
     * With no trim the range starts at 0; the long trim start is cast to int milliseconds.
     */
    private int getRangeStart() {
        return editData != null && editData.trimData != null ? (int) editData.trimData.start : 0;
    }

    private int getRangeEnd() {
        int duration = videoView.getDuration();
        // A trim end of 0 or less means "to the end". Otherwise the end is clipped to the
        // duration: trim end 9000 on an 8000 ms video gives 8000.
        if (editData != null && editData.trimData != null && editData.trimData.end > 0) {
            return (int) Math.min(editData.trimData.end, duration);
        }
        return duration;
    }

    public void start() {
        // Rewinds when playback has ended or the position is at or past the range end. Example:
        // trim [1000, 9000] at position 9000 seeks to 1000 before playing.
        if (playState == 3 || getCurrentPosition() >= getRangeEnd()) {
            seekToPosition(getRangeStart());
        }
        playState = 2;
        // The intro's clock runs together with the video.
        if (introSection != null) {
            introSection.start();
        }
        videoView.start();
        if (startListener != null) {
            startListener.run();
        }
        updatePlayState();
        startUpdateProgress();
    }

    /**
     * Pausing leaves playState as it is, so a later start() rewinds only if playback had ended or
     * the position is past the range end.
     */
    public void pause() {
        if (introSection != null) {
            introSection.pause();
        }
        videoView.pause();
        updatePlayState();
    }

    public void stop() {
        handler.removeMessages(1);
        videoView.pause();
        videoView.release();
    }

    public void seekToPosition(int position) {
        videoView.seekTo(position);
        // Seeking after playback has ended moves playState off 3. A following start() then plays
        // from the sought position instead of rewinding, unless that position is at or past the
        // range end.
        if (playState == 3) {
            playState = 4;
        }
        // Refreshes the controller at once instead of waiting for the next progress update.
        updateProgress();
    }

    public void seekTo(int position) {
        seekToPosition(position);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    protected void updateProgress() {
        int position = getCurrentPosition();
        // While playing, reaching the range end ends playback and clamps the shown position.
        // Example: trim end 9000 with the video at 9040 calls onPlayEnd and shows 9000. The seek
        // bar's maximum stays the full source duration.
        if (isPlaying() && position >= getRangeEnd()) {
            onPlayEnd(videoView.getPlayer());
            position = getRangeEnd();
        }
        controller.updateProgress(position, getDuration());
        if (positionListener != null) {
            positionListener.onPositionChanged(position, getDuration());
        }
    }

    @Override
    public void updatePlayState() {
        controller.setPlayState(isPlaying());
    }

    @Override
    protected View getMediaController() {
        return controller;
    }

    /** Lays a view (crop frame, captions, ...) over the video. */
    public void addOverlayView(View view) {
        // Inserting just above the video puts overlays between the video and the controller. Each
        // new overlay goes under the ones added earlier.
        addView(view, indexOfChild(videoView) + 1);
    }

    /** The crop shown over the video, as fractions of the frame; null for none. */
    public void setCropRect(RectF rect) {
        cropRect = rect == null ? null : new RectF(rect);
    }

    /**
     * Turns the video to the given degrees (clockwise) and turns the crop with it. Returns the
     * turned crop, or null without one. immediate is true when restoring a saved rotation, in
     * which case the crop already matches it.
     */
    public RectF applyRotation(int degrees, boolean immediate) {
        // The double modulo keeps a negative change positive before dividing into quarter turns.
        // Example: going from 90 to 0 gives (-90 % 360 + 360) % 360 = 270, which is 3 turns.
        // Integer division drops any part of a turn.
        int turns = ((degrees - rotation) % 360 + 360) % 360 / 90;
        rotation = degrees;
        videoView.setRotation(degrees);
        // With immediate, only the rotation is recorded and the crop is left as given.
        if (cropRect != null && !immediate) {
            for (int i = 0; i < turns; i++) {
                // One clockwise quarter turn in fractional coordinates: left = 1 - bottom, top =
                // old left, right = 1 - old top, bottom = old right. Example: (0, 0, 0.5, 0.25)
                // becomes (0.75, 0, 1, 0.5), so a strip along the top moves to the right edge.
                cropRect = new RectF(1 - cropRect.bottom, cropRect.left, 1 - cropRect.top, cropRect.right);
            }
        }
        // Returns a copy, so the caller cannot change the kept crop.
        return cropRect == null ? null : new RectF(cropRect);
    }

    public DuExoGLVideoView getVideoView() {
        return videoView;
    }

    @Override
    protected void onControllerShown() {
        if (controllerCallback != null) {
            controllerCallback.onVisibilityChanged(true, INVISIBLE, VISIBLE);
        }
    }

    @Override
    protected void onControllerHidden() {
        if (controllerCallback != null) {
            controllerCallback.onVisibilityChanged(false, VISIBLE, INVISIBLE);
        }
    }

    public void setControllerVisibilityListener(ControllerVisibilityCallback l) {
        controllerCallback = l;
    }

    /** Called each time the video is ready to play. */
    public void setReadyCallback(ReadyCallback l) {
        readyCallback = l;
    }

    /** Called each time playback starts. */
    public void setOnPlayStartListener(Runnable l) {
        startListener = l;
    }

    /** Hears the engine's state, as the player state listener does. */
    public void setPlayerCallback(ExoPlayerWrapper.PlayerStateListener l) {
        // Goes through setPlayerStateListener, so it drops any listeners added with
        // addPlayerListener.
        setPlayerStateListener(l);
    }

    /** The intro and outro shown over the video (made on first use). */
    public IntroOutroTemplateContainer getIntroAndOutroContainer() {
        // Created on first call and inserted just above the video, under the controller and
        // earlier overlays.
        if (introOutroContainer == null) {
            introOutroContainer = new IntroOutroTemplateContainer(getContext());
            addView(introOutroContainer, indexOfChild(videoView) + 1,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return introOutroContainer;
    }

    /** The intro played before the video; null for none. */
    public void setIntroSection(TimelineSection section) {
        introSection = section;
    }

    /** The outro played after the video; null for none. */
    public void setOutroSection(TimelineSection section) {
        outroSection = section;
    }

    /**
     * Moves to a place on the whole timeline (intro, video, outro), in ms: the intro's part, the
     * video's, then the outro's.
     */
    @Override
    public void setProgress(int position) {
        // Example: a 3000 ms intro, a 10000 ms video and position 4500. The intro gets 4500, which
        // TimelineSection clamps to 3000; the video seeks to 1500; the outro gets 4500 - 3000 -
        // 10000 = -8500, clamped to 0.
        int introLength = introSection == null ? 0 : introSection.getDuration();
        if (introSection != null) {
            introSection.seekTo(position);
        }
        // Clamped to [0, full source duration]; the trim does not narrow it.
        int videoPosition = Math.max(0, Math.min(getDuration(), position - introLength));
        seekToPosition(videoPosition);
        if (outroSection != null) {
            outroSection.seekTo(position - introLength - Math.max(0, getDuration()));
        }
    }

    /** The video's position, as the controller shows it. */
    public int getProgress() {
        return getCurrentPosition();
    }

    public int getMaxProgress() {
        // Keeps the value from dropping below 0 while the view reports a negative duration.
        return Math.max(0, getDuration());
    }

    /** Shows the current state again (controller and play button). */
    public void refresh() {
        updateProgress();
        updatePlayState();
    }

    public void setPlaybackSpeed(float speed) {
        videoView.setPlaybackSpeed(speed);
    }

    /** The video's own sound volume, 0 to 1. */
    public void setVolume(float volume) {
        videoView.setVolume(volume);
    }

    public void setPlayPositionListener(PlayPositionListener l) {
        positionListener = l;
    }

    public void setOnPreparedListener(ExoPlayerWrapper.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(ExoPlayerWrapper.OnCompletionListener l) {
        completionListener = l;
    }

    public void setErrorListener(ExoPlayerWrapper.ErrorListener l) {
        videoView.setOnErrorListener(l);
    }

    /**
     * Clears every listener, including those added by addPlayerListener, before adding this one.
     */
    public void setPlayerStateListener(ExoPlayerWrapper.PlayerStateListener l) {
        stateListeners.clear();
        stateListeners.add(l);
    }

    /** Hears the engine's state besides the listener already set. */
    public void addPlayerListener(ExoPlayerWrapper.PlayerStateListener l) {
        stateListeners.add(l);
    }

    public void setOnRenderedToSurfaceListener(ExoPlayerWrapper.OnRenderedToSurfaceListener l) {
        videoView.setOnRenderedToSurfaceListener(l);
    }

    public void setOnVideoViewSizeChangedListener(DuExoGLVideoView.OnVideoViewSizeChangedListener l) {
        videoView.setOnVideoViewSizeChangedListener(l);
    }
}
