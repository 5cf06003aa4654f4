package unnamed;

/**
 * EventBus event: a floating tool switch was turned on or off elsewhere.
 */
public class BrushSwitchEvent {
    private final boolean enabled;

    public BrushSwitchEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
