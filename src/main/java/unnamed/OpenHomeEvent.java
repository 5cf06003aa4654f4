package unnamed;

/**
 * EventBus event. Asks the main screen to come to the front.
 */
public class OpenHomeEvent {
}
