/*
 * Callbacks reporting that an editing fragment, named by a type string, was applied or cancelled.
 */
package unnamed;

public interface FragmentNavigator {
    void onFragmentApplied(String type);

    void onFragmentCancelled(String type);
}
