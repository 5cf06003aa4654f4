/*
 * Holds a boolean that is set once in the constructor and can only be read back.
 */
package unnamed;

/**
 * A simple boolean wrapper.
 */
public class VisibleFlag {
    private boolean value;

    public VisibleFlag(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
