package unnamed;

/**
 * EventBus event. Asks the floating menu to close.
 */
public class CloseMenuEvent {
}
