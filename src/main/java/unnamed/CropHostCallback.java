package unnamed;

/**
 * The cut screen as its tools see it: a tool closes with its changes kept (popped) or dropped
 * (pushed); tags name the tool ("FragmentTrimType", ...).
 */
public interface CropHostCallback {
    void onFragmentPushed(String tag);

    void onFragmentPopped(String tag);

    default void onFragmentCancelled(String tag) {
        onFragmentPushed(tag);
    }

    default void onEditCanceled(String tag) {
        onFragmentPushed(tag);
    }

    default void onEditCancel(String tag) {
        onFragmentPushed(tag);
    }

    default void onFragmentApplied(String tag) {
        onFragmentPopped(tag);
    }

    default void onEditConfirmed(String tag) {
        onFragmentPopped(tag);
    }

    default void onEditConfirm(String tag) {
        onFragmentPopped(tag);
    }
}
