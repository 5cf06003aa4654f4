package com.dravelor.recorder.screen.recorder.main.picture.picker.widget;

import android.media.MediaPlayer;

/**
 * The one player that previews music in the pickers; the picker pauses it when it goes to the
 * background and stops it when the tab changes.
 */
public class MusicPlayer {
    private static MusicPlayer instance;
    private MediaPlayer player;

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
