package unnamed;

/**
 * Gesture settings of the touch detectors.
 */
public class GestureConfig {
    /** Told when a gesture starts and ends. */
    public interface GestureCallback {
        void onGestureStateChanged(boolean active);
    }
}
