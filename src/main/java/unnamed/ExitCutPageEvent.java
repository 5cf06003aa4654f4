package unnamed;

/**
 * Posted on the event bus to ask the cut screen to offer leaving (its exit dialog).
 */
public class ExitCutPageEvent {
}
