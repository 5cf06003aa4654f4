/*
 * A builder-style dialog: the setters store the message, the package to open and the source tag,
 * and show() builds the dialog from whatever is set at that moment. Its OK button reports an event
 * and then opens the store page of that package.
 */
package com.dravelor.recorder.screen.recorder.main.live.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dravelor.recorder.screen.recorder.report.EventReporter;

/**
 * Offers the partner app that pays out gifts: the button opens its store page.
 */
public class WithdrawDialog {
    private final Context context;
    private String message;
    private String packageName;
    private String from;
    private DialogInterface.OnDismissListener dismissListener;

    public WithdrawDialog(Context context) {
        this.context = context;
    }

    public WithdrawDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * setDownloadInfo forwards here, so both setters fill the same two fields.
     */
    public WithdrawDialog setPackage(String packageName, String from) {
        this.packageName = packageName;
        this.from = from;
        return this;
    }

    public WithdrawDialog setDownloadInfo(String packageName, String from) {
        return setPackage(packageName, from);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    EventReporter.reportEvent("live", "withdraw_download", from);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    // The context need not be an Activity, and starting an activity from a context
                    // that isn't one needs a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // When no app handles the address, startActivity throws; the error is dropped
                    // and the button's tap just closes the dialog.
                    try {
                        context.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                })
                .setOnDismissListener(dismissListener).show();
    }
}
