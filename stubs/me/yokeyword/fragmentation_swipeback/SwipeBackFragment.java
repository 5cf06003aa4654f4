package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Stand-in for the Fragmentation library's SwipeBackFragment (not served here). There is no
 * swipe gesture on this host; the flag only records whether swiping back is allowed.
 */
public class SwipeBackFragment extends SupportFragment {
    private boolean swipeBackEnabled = true;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnabled = enable;
    }
}
