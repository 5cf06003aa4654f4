// Stand-in for the YouTube Android Player API's player: keeps the video, play state and position (by the clock while playing); decodes and shows no video.
package com.google.android.youtube.player;

import android.os.SystemClock;

public class YouTubePlayer {

    public interface Provider {
    }

    public enum ErrorReason {
        NOT_PLAYABLE, NETWORK_ERROR, UNKNOWN
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onSeekTo(int newPositionMillis);
    }

    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private String videoId;
    private boolean playing;
    private int positionMs;
    private long playStart;
    private boolean released;

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    /** Loads the video and plays it. */
    public void loadVideo(String videoId) {
        cueVideo(videoId);
        play();
    }

    /** Loads the video without playing it. An empty id cannot be played. */
    public void cueVideo(String videoId) {
        check();
        this.videoId = videoId;
        positionMs = 0;
        playing = false;
        stateListener.onLoading();
        if (videoId == null || videoId.isEmpty()) {
            stateListener.onError(ErrorReason.NOT_PLAYABLE);
            return;
        }
        stateListener.onLoaded(videoId);
    }

    public void play() {
        check();
        if (videoId == null || playing) {
            return;
        }
        playing = true;
        playStart = SystemClock.uptimeMillis();
        if (positionMs == 0) {
            stateListener.onVideoStarted();
        }
        playbackListener.onPlaying();
    }

    public void pause() {
        check();
        if (!playing) {
            return;
        }
        positionMs = getCurrentTimeMillis();
        playing = false;
        playbackListener.onPaused();
    }

    public void seekToMillis(int ms) {
        check();
        positionMs = ms;
        playStart = SystemClock.uptimeMillis();
        playbackListener.onSeekTo(ms);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Position while playing is the stored position plus the clock time since play or seek; for
     * example, 2000 ms stored and 1500 ms since then gives 3500. It grows without limit, and
     * onVideoEnded is never called, unlike the real player, which reports the end of a video.
     */
    public int getCurrentTimeMillis() {
        return playing ? positionMs + (int) (SystemClock.uptimeMillis() - playStart) : positionMs;
    }

    /** The stand-in knows no video's length. */
    public int getDurationMillis() {
        return 0;
    }

    public void release() {
        released = true;
        playing = false;
    }

    private void check() {
        if (released) {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }
}
