package com.dravelor.recorder.audio.videoeditor.activities;

import com.dravelor.recorder.audio.videoeditor.widget.BottomBar;

/**
 * Tab listener for MainActivity's bottom bar.
 */
class MainActivity$5 implements BottomBar.OnTabChangeListener {
    final MainActivity mainActivity;

    MainActivity$5(MainActivity activity) {
        mainActivity = activity;
    }

    @Override
    public void onTabChanging(int newIndex) {
    }

    @Override
    public void onTabReselected(int index) {
        int i;
        // Tabs above 2 map one lower: tab 3 uses fragments[2].
        if (index > 2) {
            i = index - 1;
        } else {
            i = index;
        }
        mainActivity.fragments[i].getChildFragmentManager().getBackStackEntryCount();
    }

    @Override
    public void onTabSwitched(int oldIndex, int newIndex) {
        // Stores newIndex in currentTabIndex.
        MainActivity.currentTabIndex = newIndex;
        mainActivity.switchFragment(mainActivity.fragments[oldIndex], mainActivity.fragments[newIndex]);
        mainActivity.invalidateOptionsMenu();
    }
}
