/*
 * Adapts a single platform MediaPlayer to its own listener set and numeric playback states.
 * setDataSource resets the player, moves to buffering and prepares asynchronously. onPrepared
 * marks the player prepared, moves to ready, tells the prepared listener, and starts playback if
 * setPlayWhenReady(true) came earlier. Completion moves to ended and any error back to idle. Every
 * change goes through setState, which calls both state-listener callbacks with the current
 * playWhenReady flag. Seeking, speed, position and duration check prepared and otherwise do
 * nothing or return 0.
 */
package com.dravelor.recorder.screen.recorder.main.player.exo;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import java.io.IOException;

/**
 * The edit players' engine: one platform MediaPlayer with the callbacks the views listen to.
 * Playback states: 1 idle, 2 buffering (preparing), 3 ready, 4 ended.
 */
public class ExoPlayerWrapper {

    public interface OnPreparedListener {
        void onPrepared(ExoPlayerWrapper player);
    }

    public interface OnCompletionListener {
        void onCompletion(ExoPlayerWrapper player);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(ExoPlayerWrapper player, int width, int height, int unappliedRotationDegrees,
                                float pixelWidthHeightRatio);
    }

    public interface ErrorListener {
        boolean onError(ExoPlayerWrapper player, Exception e);
    }

    public interface OnRenderedToSurfaceListener {
        void onRenderedToSurface();
    }

    public interface PlayerStateListener {
        /**
         * Both callbacks default to empty, so a listener can implement only the one it needs.
         */
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState, int duration) {
        }

        default void onStateChanged(boolean playWhenReady, int playbackState, int seekAction) {
        }
    }

    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;
    /**
     * The caller's play request, kept before preparation so that onPrepared can act on it.
     */
    private boolean playWhenReady;
    /**
     * Starts at 1, idle.
     */
    private int playbackState = 1;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnVideoSizeChangedListener sizeListener;
    private ErrorListener errorListener;
    private OnRenderedToSurfaceListener renderedListener;
    private PlayerStateListener stateListener;

    public ExoPlayerWrapper() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Ready is reported before the prepared listener runs and before any start.
                setState(3);
                if (preparedListener != null) {
                    preparedListener.onPrepared(ExoPlayerWrapper.this);
                }
                if (playWhenReady) {
                    // Starts a request made before preparation; the state is already 3.
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(4);
                if (completionListener != null) {
                    completionListener.onCompletion(ExoPlayerWrapper.this);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (sizeListener != null) {
                    // The platform callback gives only width and height, so rotation is passed as
                    // 0 and the pixel ratio as 1.
                    sizeListener.onVideoSizeChanged(ExoPlayerWrapper.this, width, height, 0, 1f);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The codes go into the message, so what 100 and extra 0 give "play error 100/0".
                // An unhandled error returns false, and the platform then calls the completion
                // callback, moving the state on to 4.
                return notifyError(new IOException("play error " + what + "/" + extra));
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Only the first-frame rendering event is passed on, and returning false leaves
                // every info event unhandled.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && renderedListener != null) {
                    renderedListener.onRenderedToSurface();
                }
                return false;
            }
        });
    }

    private boolean notifyError(Exception e) {
        // Set to idle before the listener runs, so it already sees state 1.
        setState(1);
        return errorListener != null && errorListener.onError(this, e);
    }

    private void setState(int state) {
        playbackState = state;
        if (stateListener != null) {
            // The duration is 0 unless prepared, for instance while buffering in state 2.
            stateListener.onPlayerStateChanged(playWhenReady, state, (int) getDuration());
            // This class always passes 0 as the seek action.
            stateListener.onStateChanged(playWhenReady, state, 0);
        }
    }

    public void setDataSource(String path) {
        // Cleared first, so calls made during the new preparation are guarded.
        prepared = false;
        try {
            // Reset returns the reused player to idle, where a new data source may be set.
            player.reset();
            player.setDataSource(path);
            // Buffering is reported only after the source is accepted; if setDataSource throws,
            // the state goes straight to 1.
            setState(2);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            notifyError(e);
        }
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setPlayWhenReady(boolean play) {
        playWhenReady = play;
        // Before preparation only the flag is stored, and onPrepared acts on it.
        if (!prepared) {
            return;
        }
        if (play) {
            player.start();
            // Starting always reports 3, so replaying after completion moves from 4 back to 3.
            setState(3);
        } else {
            if (player.isPlaying()) {
                player.pause();
            }
            // Sends the unchanged state again so that listeners learn the new playWhenReady value.
            setState(playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            // Narrowed to int. Seeks made before preparation are dropped, not queued.
            player.seekTo((int) positionMs);
        }
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /** Plays faster (above 1) or slower; takes effect once prepared. */
    public void setPlaybackSpeed(float speed) {
        if (prepared) {
            // A speed set before preparation is dropped, not kept, so it must be set again after
            // onPrepared.
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /** The sound's volume, 0 to 1. */
    public void setVolume(float volume) {
        // Applied to both channels, prepared or not.
        player.setVolume(volume, volume);
    }

    public void release() {
        // Cleared first, so the guarded getters return 0. The MediaPlayer field is final, so a
        // released wrapper cannot be reused, and DuExoGLVideoView builds a new one instead.
        prepared = false;
        player.release();
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        sizeListener = l;
    }

    public void setErrorListener(ErrorListener l) {
        errorListener = l;
    }

    public void setOnRenderedToSurfaceListener(OnRenderedToSurfaceListener l) {
        renderedListener = l;
    }

    public void setPlayerStateListener(PlayerStateListener l) {
        stateListener = l;
    }
}
