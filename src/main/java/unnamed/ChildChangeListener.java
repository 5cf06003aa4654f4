/*
 * Re-evaluates the owning fragment's ad container whenever a child view is added to the group it
 * listens on, but only while that fragment is alive; removals are ignored.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {
    final ScreenShotFragment owner;

    ChildChangeListener(ScreenShotFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if(owner.isFragmentAlive()) {
            owner.updateAdVisibility();
        }
    }

    @Override
    public void onChildViewRemoved(View view1, View view2) {
    }
}
