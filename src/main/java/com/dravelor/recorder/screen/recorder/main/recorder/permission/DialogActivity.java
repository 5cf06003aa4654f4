/*
 * Shows a CustomDialog inside its own activity so the dialog can be raised from any Context.
 * show() stores the builder, flags, listener and title in the static pendingDialogs map under a
 * fresh key and launches this activity with that key. restoreDialog then looks the entry up,
 * builds the dialog, optionally shows it and removes the entry. onStart hands the dialog to the
 * listener, onStop can cancel it, and dismissing the dialog finishes the activity.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.KeyEvent;

import com.dravelor.recorder.screen.recorder.BaseActivity;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

public class DialogActivity extends BaseActivity {
    /**
     * Receives the dialog built for this activity each time the activity starts; the value is null
     * when the entry had no builder.
     */
    public interface DialogReadyListener {
        void onDialogReady(CustomDialog dialog);
    }

    private CustomDialog dialog;
    private DialogReadyListener callback;
    private boolean cancelOnStop;
    /**
     * Page name returned by getPageName; it stays "DialogActivity" unless the entry carries a
     * non-empty title.
     */
    private String title = "DialogActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreDialog();
    }

    private void restoreDialog() {
        Intent data = getIntent();
        if (data != null) {
            // Without the extra the key is -1, and the lookup finds nothing unless an entry
            // happens to sit under that key.
            long key = data.getLongExtra("data_key", -1);
            PendingDialog pending = pendingDialogs.get(key);
            if (pending != null) {
                String t = pending.title;
                title = TextUtils.isEmpty(t) ? title : t;
                callback = pending.listener;
                cancelOnStop = pending.cancelOnStop;
                CustomDialog.DialogBuilder builder = pending.builder;
                if (builder != null) {
                    // The dialog is built with this activity as its context, so it is shown in
                    // this activity's window.
                    dialog = builder.create(this);
                    dialog.setWindowType(0);
                    // The builder's own dismiss listener is kept and called first, then the
                    // activity finishes, so closing the dialog in any way also closes this
                    // otherwise empty activity.
                    final OnDismissListener dismissListener = dialog.getOnDismissListener();
                    dialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (dismissListener != null) {
                                dismissListener.onDismiss(dialogInterface);
                            }
                            finish();
                        }
                    });
                    if (pending.show) {
                        dialog.show();
                    }
                }
            }
            // The entry is removed even when it was missing or had no builder, so each key serves
            // one launch and a recreated activity finds nothing under the same key.
            pendingDialogs.remove(key);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, so the listener can be
        // called more than once for the same dialog.
        if (callback != null) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDialogReady(dialog);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cancelOnStop) {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
        }
    }

    @Override
    protected String getActivityKey() {
        return "dialog_act";
    }

    private static class PendingDialog {
        final CustomDialog.DialogBuilder builder;
        final boolean show;
        final boolean cancelOnStop;
        final DialogReadyListener listener;
        final String title;

        PendingDialog(CustomDialog.DialogBuilder builder, boolean show, boolean cancelOnStop,
                      DialogReadyListener listener, String title) {
            this.builder = builder;
            this.show = show;
            this.cancelOnStop = cancelOnStop;
            this.listener = listener;
            this.title = title;
        }
    }

    /**
     * Builders and listeners are plain objects that cannot travel as Intent extras, so they stay
     * in this in-process map and only the long key goes into the Intent.
     */
    public static LongSparseArray<PendingDialog> pendingDialogs = new LongSparseArray<PendingDialog>();

    public static void show(Context context, CustomDialog.DialogBuilder builder, boolean show, boolean cancelOnStop,
                            DialogReadyListener listener, String title) {
        // The key is the current time. If that key is taken, the next free millisecond is used: 1000
        // taken gives 1001.
        long key = System.currentTimeMillis();
        while (pendingDialogs.indexOfKey(key) >= 0) {
            key = key + 1;
        }
        pendingDialogs.put(key, new PendingDialog(builder, show, cancelOnStop, listener, title));
        Intent intent = new Intent(context, DialogActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context, such as a service, start this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data_key", key);
        try {
            // Request code 2 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras with the new key; it is sent at once, so each call launches with its own key.
            PendingIntent pending = PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pending.send();
        } catch (PendingIntent.CanceledException e) {
        }
    }

    @Override
    public String getPageName() {
        return title;
    }

    // Consumes every key press.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
