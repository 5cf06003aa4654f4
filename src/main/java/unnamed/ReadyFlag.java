/*
 * Holds one boolean that is set at construction; no setter exists.
 */
package unnamed;

public class ReadyFlag {
    private boolean value;

    public ReadyFlag(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
