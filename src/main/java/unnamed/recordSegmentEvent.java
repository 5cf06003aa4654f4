package unnamed;

/**
 * A recording that was saved in several files: the first and last file names and the count.
 */
public class recordSegmentEvent {
    public final String startName;
    public final String endName;
    public final int segments;

    public recordSegmentEvent(String startName, String endName, int segments) {
        this.startName = startName;
        this.endName = endName;
        this.segments = segments;
    }
}
