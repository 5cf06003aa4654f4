/*
 * Shows a guide dialog telling the user how to grant one missing permission, picks its text from
 * an integer extra, and closes itself once that dialog goes away.
 */
package com.dravelor.recorder.audio.videoeditor.base.permission;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

public class PermissionFailureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, which matches neither known code and so falls into the
        // default branch.
        int permission = getIntent().getIntExtra("key_permission", 0);
        // Code 1 selects the floating-window guide and code 2 the notification guide, each
        // formatted with the app name.
        switch (permission) {
            case 1:
                showPermissionDialog(getString(R.string.durec_allow_float_window_permission_guide, getString(R.string.app_name)));
                break;
            case 2:
                showPermissionDialog(getString(R.string.durec_allow_notification_permission_guide, getString(R.string.app_name)));
                break;
            default:
                throw new AssertionError("This should not be the case.");
        }
    }

    private void showPermissionDialog(String message) {
        // Every way the dialog can close, whether the confirm button or a cancel, passes through
        // the dismiss listener, which finishes this activity so it never lingers without its
        // dialog.
        new CustomDialog.DialogBuilder(PermissionFailureActivity.this)
                .setView(createDialogView(message))
                .setTitle((String) null)
                .setCancelable(true)
                .setPositiveButton(R.string.durec_common_confirm, (dialog, which) -> {
                    dialog.dismiss();
                })
                .setOnDismissListener((DialogInterface.OnDismissListener) dialog -> finish())
                .show();
    }

    private View createDialogView(String message) {
        // Inflating with a null parent returns the layout as its own root view, which the dialog
        // builder then hosts.
        View view = LayoutInflater.from(this).inflate(R.layout.durec_emoji_dialog_layout, null);
        ImageView emoji = view.findViewById(R.id.emoji_icon);
        emoji.setImageResource(R.drawable.durec_emoji_smile);
        View title = view.findViewById(R.id.emoji_title);
        // The title view is hidden, so the message alone carries the guide text.
        title.setVisibility(View.GONE);
        TextView messageView = view.findViewById(R.id.emoji_message);
        messageView.setText(message);
        return view;
    }

    @Override
    public String getPageName() {
        return "PermissionFailureActivity";
    }

}
