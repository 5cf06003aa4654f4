package unnamed;

/**
 * Told the gestures a touch detector recognises.
 */
public interface GestureListener {
    void onGesture(int type, float x, float y);
}
