package unnamed;

/**
 * Posted on the event bus to make the cut screen let go of its player.
 */
public class ReleasePlayerEvent {
}
