package unnamed;

/**
 * EventBus event. Tells the lists to reload their files and records.
 */
public class ReloadDataEvent {
}
