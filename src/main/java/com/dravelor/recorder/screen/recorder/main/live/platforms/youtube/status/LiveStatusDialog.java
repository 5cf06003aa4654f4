/*
 * Wraps an AlertDialog in a small builder. The setters store the title, the preselected target and
 * the listener, and each returns this so the calls can be chained before show(). show() builds the
 * three target names through YoutubeLiveStatusUtils and lists them as single-choice items. Tapping
 * a row reports its position together with its name and closes the dialog.
 */
package com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.status;

import android.app.AlertDialog;
import android.content.Context;

import com.dravelor.recorder.screen.recorder.main.live.platforms.youtube.target.YoutubeLiveStatusUtils;

/**
 * Picks the live's target (public, unlisted, private) from a single-choice list.
 */
public class LiveStatusDialog {

    /**
     * One target as it is reported to the listener. The id is the list position, which is also the
     * target value: 0 public, 1 unlisted, 2 private.
     */
    public static class LiveStatus {
        public final int id;
        public final String name;

        public LiveStatus(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * show() always passes null for view.
     */
    public interface OnStatusSelectListener {
        void onSelect(android.view.View view, int position, LiveStatus item);
    }

    private final Context context;
    private int titleRes;
    /**
     * The target that is checked when the dialog opens; it stays 0 (public) unless
     * setSelectedTarget is called.
     */
    private int selected;
    private OnStatusSelectListener listener;

    public LiveStatusDialog(Context context) {
        this.context = context;
    }

    public LiveStatusDialog setTitleRes(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public LiveStatusDialog setSelectedTarget(int target) {
        this.selected = target;
        return this;
    }

    public LiveStatusDialog setListener(OnStatusSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        // Three entries, one for each index from 0 to 2 that formatTargetName accepts.
        String[] names = new String[3];
        for (int i = 0; i < names.length; i++) {
            names[i] = YoutubeLiveStatusUtils.formatTargetName(context, i);
        }
        new AlertDialog.Builder(context).setTitle(titleRes).setSingleChoiceItems(names, selected, (dialog, which) -> {
            if (listener != null) {
                // Example: tapping the second row gives which = 1, so the listener receives
                // position 1 and LiveStatus(1, the unlisted name).
                listener.onSelect(null, which, new LiveStatus(which, names[which]));
            }
            // The dialog closes on every tap, with or without a listener, so a single tap makes
            // the choice.
            dialog.dismiss();
        }).show();
    }
}
