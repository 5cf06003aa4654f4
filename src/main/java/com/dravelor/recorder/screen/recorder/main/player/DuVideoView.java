/*
 * Wraps a platform MediaPlayer behind a SurfaceView, creating a new player for each source and
 * remembering start and seek requests made before the asynchronous preparation finishes. open()
 * releases the old player, connects the new player's callbacks to this view's listeners, attaches
 * the surface if it already exists and calls prepareAsync; the surface callbacks attach or detach
 * the display as the surface comes and goes. The prepared flag guards the calls that need a ready
 * player, and onPrepared replays startWhenPrepared and seekWhenPrepared. Errors from the player,
 * or from opening the source, reach the ErrorListener and clear the pending start.
 */
package com.dravelor.recorder.screen.recorder.main.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Video surface with its own platform MediaPlayer. A start before the player is prepared plays as
 * soon as it is; errors (also a source that cannot be opened) go to the ErrorListener with a
 * message.
 */
public class DuVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface ErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra, String message);
    }

    /**
     * Null before the first source is set and after release().
     */
    private MediaPlayer player;
    private boolean prepared;
    /**
     * Set by every start() call, even after preparation, and cleared by pause(), completion and
     * errors.
     */
    private boolean startWhenPrepared;
    /**
     * Used only when positive; open() does not clear it.
     */
    private int seekWhenPrepared;
    /**
     * The last percentage from the buffering callback; a new source does not reset it.
     */
    private int bufferPercentage;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnInfoListener infoListener;
    private ErrorListener errorListener;

    public DuVideoView(Context context) {
        this(context, null);
    }

    public DuVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setVideoPath(String path) {
        open(Uri.parse(path), path);
    }

    public void setVideoURI(Uri uri) {
        open(uri, null);
    }

    private void open(Uri uri, String path) {
        // Releasing first frees the previous player and clears prepared, so calls made before the
        // new player is ready get the unprepared defaults.
        release();
        player = new MediaPlayer();
        // If the surface does not exist yet, surfaceCreated attaches it later.
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            player.setDisplay(getHolder());
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    // The listener runs before the queued seek and start are applied.
                    preparedListener.onPrepared(mp);
                }
                // Only a positive pending seek is applied, so a seek to 0 before preparation has
                // no effect.
                if (seekWhenPrepared > 0) {
                    mp.seekTo(seekWhenPrepared);
                }
                if (startWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A later source therefore does not play by itself when prepared unless start() is
                // called again.
                startWhenPrepared = false;
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // An info event counts as handled only when a listener exists and returns true.
                return infoListener != null && infoListener.onInfo(mp, what, extra);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Platform errors carry no text. A false result lets the platform go on to call
                // the completion callback.
                return reportError(mp, what, extra, null);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercentage = percent;
            }
        });
        try {
            if (path != null) {
                // A string path goes straight to the player, while a URI is resolved with the
                // view's context.
                player.setDataSource(path);
            } else {
                player.setDataSource(getContext(), uri);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // posted, so that a listener set after setVideoPath hears it
            final MediaPlayer failed = player;
            final String message = e.getMessage();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Reported as MEDIA_ERROR_UNKNOWN with extra 0 and the exception's message,
                    // which may be null.
                    reportError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, message);
                }
            });
        }
    }

    private boolean reportError(MediaPlayer mp, int what, int extra, String message) {
        // Every error cancels a queued start.
        startWhenPrepared = false;
        return errorListener != null && errorListener.onError(mp, what, extra, message);
    }

    public void start() {
        if (prepared) {
            player.start();
        }
        // Recorded in every case, so a start made before preparation plays as soon as onPrepared
        // runs.
        startWhenPrepared = true;
    }

    public void pause() {
        // Acts only on a prepared, playing player; the queued start is cleared either way.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        startWhenPrepared = false;
    }

    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        } else {
            // Held until onPrepared; a second call before then overwrites the first.
            seekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        // Returns -1 before preparation, where getCurrentPosition returns 0.
        return prepared ? player.getDuration() : -1;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared even when there is no player, so the guarded getters fall back to their
        // unprepared values.
        prepared = false;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnErrorListener(ErrorListener l) {
        errorListener = l;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            // Attaches a surface that appears after open() has run.
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the display so the player stops drawing to the destroyed surface.
            player.setDisplay(null);
        }
    }
}
