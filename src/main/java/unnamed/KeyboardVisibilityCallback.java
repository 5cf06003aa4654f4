package unnamed;

/**
 * Told when the soft keyboard opens or closes.
 */
public interface KeyboardVisibilityCallback {
    void onVisibilityChanged(boolean isVisible);
}
