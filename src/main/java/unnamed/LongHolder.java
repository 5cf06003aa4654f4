/*
 * Holds one long that can be read and replaced freely, with no checks.
 */
package unnamed;

public class LongHolder {
    private long value;

    public LongHolder(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
