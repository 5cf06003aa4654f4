/*
 * Shared base for the fragments below. It turns swipe-back off when each fragment is created, and
 * it records whether the fragment is attached so subclasses can call isFragmentAlive() before
 * casting or using the host activity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

public class BaseSwipeFragment extends me.yokeyword.fragmentation_swipeback.SwipeBackFragment {

    private boolean stopped = false;
    /**
     * Cleared in onAttach and set at the start of onDetach, before super runs, so checks made
     * during detach already see the fragment as gone.
     */
    private boolean detached;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        detached = false;
    }

    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
    }

    public boolean isFragmentAlive() {
        // Returns false when the fragment is detached, has no activity, or its activity is
        // finishing.
        return !detached && getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
    }

    // 页面状态生命周期监听
    @Override
    public void onStart() {
        // stopped is cleared here and in onResume, and set in onStop and onSaveInstanceState.
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    public void onResume() {
        stopped = false;
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set before super saves state, so the flag is already true while the state is being
        // written.
        stopped = true;
        super.onSaveInstanceState(outState);
    }
}
