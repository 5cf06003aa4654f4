/*
 * A SurfaceView that owns one ExoPlayerWrapper at a time and passes playback calls on to it.
 * Listeners are kept in fields as well as set on the current player, because reload() throws the
 * player away and builds a new one, copying every stored listener, the surface if it is valid, and
 * the last path onto it. Every control call does nothing while no player exists, and position and
 * duration then read 0. The surface callbacks attach and detach the player's output, and size
 * changes of the view itself go to its own listener.
 */
package com.dravelor.recorder.screen.recorder.main.player.exo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Surface of the edit players, driving one ExoPlayerWrapper. reload() opens the last path again;
 * release() frees the player.
 */
public class DuExoGLVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnVideoViewSizeChangedListener {
        void onVideoViewSizeChanged(int width, int height);
    }

    private ExoPlayerWrapper player;
    /**
     * Kept so that reload() can open the same source again; null until setVideoPath.
     */
    private String videoPath;
    private ExoPlayerWrapper.OnPreparedListener preparedListener;
    private ExoPlayerWrapper.OnCompletionListener completionListener;
    private ExoPlayerWrapper.OnVideoSizeChangedListener sizeListener;
    private ExoPlayerWrapper.ErrorListener errorListener;
    private ExoPlayerWrapper.PlayerStateListener stateListener;
    private ExoPlayerWrapper.OnRenderedToSurfaceListener renderedListener;
    private OnVideoViewSizeChangedListener viewSizeListener;

    public DuExoGLVideoView(Context context) {
        this(context, null);
    }

    public DuExoGLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        videoPath = path;
        reload();
    }

    public void reload() {
        if (player != null) {
            // The old wrapper is released before it is replaced, so only one platform player is
            // held.
            player.release();
        }
        player = new ExoPlayerWrapper();
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnVideoSizeChangedListener(sizeListener);
        player.setErrorListener(errorListener);
        player.setPlayerStateListener(stateListener);
        player.setOnRenderedToSurfaceListener(renderedListener);
        // If no valid surface exists yet, surfaceCreated sets it later.
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            player.setSurface(getHolder().getSurface());
        }
        // With no path, the new player stays idle until setVideoPath is called.
        if (videoPath != null) {
            player.setDataSource(videoPath);
        }
    }

    public ExoPlayerWrapper getPlayer() {
        return player;
    }

    public void start() {
        if (player != null) {
            // Before preparation this only records the request; the wrapper starts playback once
            // it is prepared.
            player.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void setPlaybackSpeed(float speed) {
        if (player != null) {
            player.setPlaybackSpeed(speed);
        }
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            // Nulled, so later calls do nothing until reload() or setVideoPath builds a player
            // again.
            player = null;
        }
    }

    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.getCurrentPosition();
    }

    public int getDuration() {
        return player == null ? 0 : (int) player.getDuration();
    }

    public int getBufferPercentage() {
        // Fixed at 100, so with MediaController the buffered bar always equals the max: max * 100
        // / 100.
        return 100;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setOnPreparedListener(ExoPlayerWrapper.OnPreparedListener l) {
        preparedListener = l;
        // Also set on the current player, so the change applies without a reload; the same holds
        // for the other listener setters.
        if (player != null) player.setOnPreparedListener(l);
    }

    public void setOnCompletionListener(ExoPlayerWrapper.OnCompletionListener l) {
        completionListener = l;
        if (player != null) player.setOnCompletionListener(l);
    }

    public void setOnVideoSizeChangedListener(ExoPlayerWrapper.OnVideoSizeChangedListener l) {
        sizeListener = l;
        if (player != null) player.setOnVideoSizeChangedListener(l);
    }

    public void setOnErrorListener(ExoPlayerWrapper.ErrorListener l) {
        errorListener = l;
        if (player != null) player.setErrorListener(l);
    }

    public void setPlayerStateListener(ExoPlayerWrapper.PlayerStateListener l) {
        stateListener = l;
        if (player != null) player.setPlayerStateListener(l);
    }

    public void setOnRenderedToSurfaceListener(ExoPlayerWrapper.OnRenderedToSurfaceListener l) {
        renderedListener = l;
        if (player != null) player.setOnRenderedToSurfaceListener(l);
    }

    /** Shows the view (a background picture) behind the video, in the frame around it. */
    public void setBackgroundView(View background) {
        // Works only once this view is in a parent, and a background that already has a parent is
        // left where it is.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null && background.getParent() == null) {
            // Inserting at this view's index puts the background before it, so the background is
            // drawn first, underneath.
            parent.addView(background, parent.indexOfChild(this));
        }
    }

    public void setOnVideoViewSizeChangedListener(OnVideoViewSizeChangedListener l) {
        viewSizeListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewSizeListener != null) {
            // Reports this view's new size, not the video's.
            viewSizeListener.onVideoViewSizeChanged(w, h);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            // Gives the player a surface created after reload().
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Cleared so the player stops drawing to the destroyed surface.
            player.setSurface(null);
        }
    }
}
