/*
 * Holds one boolean that is fixed by the constructor and only read afterwards.
 */
package unnamed;

public class EnabledFlag {
    private boolean value;

    public EnabledFlag(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
