package com.dravelor.recorder.screen.recorder.main.player.audio;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one audio file on the platform MediaPlayer: prepare opens it, then its callers start it
 * at a place, pause it and set its volume. A file that can't be played goes to the error
 * listener.
 */
public class AudioPlayer {

    public interface OnErrorListener {
        void onPlayError(AudioPlayer player, Exception error);
    }

    private final MediaPlayer player = new MediaPlayer();
    private final String path;
    private OnErrorListener errorListener;

    public AudioPlayer(String path) {
        this.path = path;
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyError(new IOException("play error " + what + "/" + extra));
                return true;
            }
        });
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    private void notifyError(Exception e) {
        if (errorListener != null) {
            errorListener.onPlayError(this, e);
        }
    }

    /** Opens the file; false when it can't be played. */
    public boolean prepare() {
        try {
            player.setDataSource(path);
            player.prepare();
            return true;
        } catch (IOException | RuntimeException e) {
            notifyError(e);
            return false;
        }
    }

    /** The file's length in ms. */
    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setVolume(float volume) {
        player.setVolume(volume, volume);
    }

    /** Plays from the place (ms of the file). */
    public void playFrom(int position) {
        player.seekTo(position);
        player.start();
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void release() {
        player.release();
    }
}
