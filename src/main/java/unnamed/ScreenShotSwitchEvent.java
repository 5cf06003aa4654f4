package unnamed;

/**
 * EventBus event: a floating tool switch was turned on or off elsewhere.
 */
public class ScreenShotSwitchEvent {
    private final boolean enabled;

    public ScreenShotSwitchEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
