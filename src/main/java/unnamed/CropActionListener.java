package unnamed;

/**
 * Told when the cut screen's player starts or stops playing.
 */
public interface CropActionListener {
    default void onPlayStateChanged(boolean playing) {
        setPlaying(playing);
    }

    default void setPlaying(boolean playing) {
    }
}
