package unnamed;

/**
 * A registered keyboard watch; unregister ends it.
 */
public interface KeyboardVisibilityHandle {
    void unregister();
}
