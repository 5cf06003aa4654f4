package com.dravelor.recorder.screen.recorder.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The recorder's dialog (CustomDialog) made by a builder.
 */
public class PromptDialog extends CustomDialog {

    public PromptDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final PromptDialog dialog;

        public Builder(Context context) {
            dialog = new PromptDialog(context);
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setView(View view) {
            dialog.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            dialog.setNegativeButton(textId, listener);
            return this;
        }

        public PromptDialog create() {
            return dialog;
        }
    }
}
