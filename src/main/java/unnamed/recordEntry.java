package unnamed;

/**
 * A RecordItem, under the name the recorder services use.
 */
public class recordEntry extends RecordItem {
    public recordEntry(String name, String time, int state) {
        super(name, time, state);
    }
}
