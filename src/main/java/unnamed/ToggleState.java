package unnamed;

/**
 * A simple boolean wrapper for a toggle state.
 */
public class ToggleState {
    /**
     * Toggle state flag. Default is true.
     */
    boolean enabled = true;

    /**
     * Initializes the toggle with default enabled state.
     */
    public ToggleState() {
        // Starts enabled. Same-package code can change the package-private field directly.
        this.enabled = true;
    }
}
