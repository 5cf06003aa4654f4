/*
 * Callbacks a player uses to report playback toggled, started, paused or stopped.
 */
package unnamed;

public interface EditorPlaybackListener {
    void onPlaybackToggled(boolean isPlaying);

    void onPlaybackStart();

    void onPlaybackPause();

    void onPlaybackStop();
}
