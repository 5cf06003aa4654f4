package unnamed;

/**
 * One row of the record store: a saved file's name, when it was recorded (epoch ms as text) and
 * its state (0 new, not opened yet; 1 opened).
 */
public class RecordItem {
    public final String name;
    public final String time;
    public final int state;

    public RecordItem(String name, String time, int state) {
        this.name = name;
        this.time = time;
        this.state = state;
    }

    /** The recorded file name; null for a record that was not found. */
    public String getPath() {
        return name;
    }

    public int getType() {
        return state;
    }
}
