package unnamed;

/**
 * EventBus event. Posted after the save location changed.
 */
public class SavePathChangedEvent {
}
