package com.dravelor.recorder.screen.recorder.main.live.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

/**
 * A list of items to pick one from; the pick goes to the callback.
 */
public class ItemPicker {

    public interface Callback {
        void onItemSelected(Object item);
    }

    private final Context context;
    private Callback callback;

    public ItemPicker(Context context) {
        this.context = context;
    }

    public void setListener(Callback callback) {
        this.callback = callback;
    }

    public void setOnItemSelectedListener(Callback callback) {
        this.callback = callback;
    }

    /** The items and the names shown for them. */
    protected void show(List<?> items, String[] names) {
        new AlertDialog.Builder(context).setItems(names, (dialog, which) -> {
            if (callback != null) {
                callback.onItemSelected(items.get(which));
            }
        }).show();
    }
}
