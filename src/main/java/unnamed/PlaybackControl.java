/*
 * Declares playback commands: speed, seeking, per-track muting, pause and stop.
 */
package unnamed;

public interface PlaybackControl {
    void setPlaybackSpeed(int speed);

    void seekTo(int progress);

    void setTrackMuted(int index, boolean muted);

    void pause();

    void stop();
}
