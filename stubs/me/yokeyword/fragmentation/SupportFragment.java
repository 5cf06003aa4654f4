package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the Fragmentation library's SupportFragment (not served here): a fragment told when
 * it becomes visible to the user (resumed and not hidden) and when it stops being visible.
 * onPageShown/onResume2 and onPageHidden/onPause2 are the names its subclasses use for these.
 */
public class SupportFragment extends Fragment {
    private boolean visible;

    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    public void onResume2() {
    }

    public void onPause2() {
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility(!isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility(!hidden && isResumed());
    }

    private void updateVisibility(boolean nowVisible) {
        if (visible == nowVisible) return;
        visible = nowVisible;
        if (nowVisible) {
            onPageShown();
            onResume2();
        } else {
            onPageHidden();
            onPause2();
        }
    }
}
