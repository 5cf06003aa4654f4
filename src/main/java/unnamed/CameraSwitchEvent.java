package unnamed;

/**
 * EventBus event: a floating tool switch was turned on or off elsewhere.
 */
public class CameraSwitchEvent {
    private final boolean enabled;

    public CameraSwitchEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
