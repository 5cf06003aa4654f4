package com.dravelor.recorder.audio.videoeditor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The main screen's tab bar: each child view is a tab. A tap on another tab selects it and
 * reports the switch; a tap on the selected tab reports a reselection.
 */
public class BottomBar extends LinearLayout {
    public interface OnTabChangeListener {
        void onTabChanging(int newIndex);

        void onTabReselected(int index);

        void onTabSwitched(int oldIndex, int newIndex);
    }

    private OnTabChangeListener listener;
    private int currentIndex;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        final int index = indexOfChild(child);
        child.setSelected(index == currentIndex);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(indexOfChild(v));
            }
        });
    }

    /** Selects the tab at the index, as a tap on it does. */
    public void selectTab(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        if (index == currentIndex) {
            if (listener != null) {
                listener.onTabReselected(index);
            }
            return;
        }
        int oldIndex = currentIndex;
        if (listener != null) {
            listener.onTabChanging(index);
        }
        getChildAt(oldIndex).setSelected(false);
        getChildAt(index).setSelected(true);
        currentIndex = index;
        if (listener != null) {
            listener.onTabSwitched(oldIndex, index);
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }
}
