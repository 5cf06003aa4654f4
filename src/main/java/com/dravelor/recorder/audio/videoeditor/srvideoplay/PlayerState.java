/*
 * Keeps one process-wide MediaPlayer and joins it to whichever surface is alive. attach puts a new
 * player on the current holder, and the SurfaceHolder callbacks set or clear the display of the
 * player already attached, so either may come first. SRVideoPlayer creates the players and stores
 * the video size here after prepare.
 */
package com.dravelor.recorder.audio.videoeditor.srvideoplay;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The one media player the app plays videos with, the size of the video it plays (which
 * ResizeSurfaceView fits itself to) and the surface it shows on.
 */
public class PlayerState implements SurfaceHolder.Callback {
    private static final PlayerState INSTANCE = new PlayerState();

    public int videoWidth;
    public int videoHeight;
    MediaPlayer mediaPlayer;
    private SurfaceHolder holder;

    public static PlayerState getInstance() {
        return INSTANCE;
    }

    /**
     * Only registers for callbacks; the holder arrives in surfaceCreated.
     */
    public void setView(SurfaceView view) {
        view.getHolder().addCallback(this);
    }

    void attach(MediaPlayer player) {
        mediaPlayer = player;
        if (holder != null) {
            player.setDisplay(holder);
        }
    }

    /**
     * The size goes back to 0, so no size is known until the next player is prepared.
     */
    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        videoWidth = 0;
        videoHeight = 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
