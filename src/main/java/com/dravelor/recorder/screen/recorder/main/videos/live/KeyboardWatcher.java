/*
 * Reports the soft keyboard opening or closing by checking, on each layout pass of the root view's
 * tree, how much of the root height lies below the window's visible frame. start and stop add and
 * remove this listener on the root view's tree observer.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from how much of the window's root view stays
 * visible (a keyboard covers over a quarter of it).
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface Listener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    private final View rootView;
    private Listener listener;
    private boolean shown;

    public KeyboardWatcher(View rootView) {
        this.rootView = rootView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void stop() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getRootView().getHeight();
        // The hidden part is the root height minus the visible frame's bottom: height 2000 with
        // bottom 1400 leaves 600, which is over 500, so the keyboard counts as shown.
        boolean nowShown = height - visible.bottom > height / 4;
        // Only changes are reported. With no listener the state is not updated, so once a listener
        // is set, the next layout reports the current state if it differs.
        if (nowShown != shown && listener != null) {
            shown = nowShown;
            if (shown) {
                listener.onKeyboardShown();
            } else {
                listener.onKeyboardHidden();
            }
        }
    }
}
