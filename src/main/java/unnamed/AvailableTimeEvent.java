package unnamed;

/**
 * EventBus event. Posted when the space left for recordings may have changed.
 */
public class AvailableTimeEvent {
}
