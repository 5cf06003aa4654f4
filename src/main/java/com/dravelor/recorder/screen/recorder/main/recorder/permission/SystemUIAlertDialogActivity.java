/*
 * Shows a warning dialog as soon as the activity is created and finishes the activity when that
 * dialog is dismissed. Unlike RequestPermissionFailureActivity, it reads nothing from its intent:
 * the message is always the same resource string, formatted with one argument. Pressing the button
 * dismisses the dialog and reports an analytics event; dismissing by touching outside reports
 * nothing.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.appcompat.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

public class SystemUIAlertDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.showCrashDialog(this);
    }

    /**
     * Same layout as the permission failure dialog: no title, an icon, the title view hidden, and
     * a formatted message in the custom view.
     */
    private void showCrashDialog(Context context) {
        CustomDialog crashDialog = new CustomDialog(context);
        crashDialog.setTitleText((String)null);
        View view = LayoutInflater.from(context).inflate(R.id.custom, null);
        ((ImageView)view.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_icon)).setImageResource(com.dravelor.recorder.audio.videoeditor.R.drawable.durec_emoji_dialog_warn);
        view.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_title).setVisibility(8);
        ((TextView)view.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_message)).setText(this.getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_systemui_crashed_when_start_recording, new Object[]{this.getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)}));
        crashDialog.setCustomView(view);
        crashDialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reported only from the button path. A touch outside dismisses the dialog without
                // this event.
                EventReporter.reportEvent("record_details", "system_ui_crash_ok", null);
            }
        });
        crashDialog.setCanceledOnTouchOutside(true);
        // Any dismissal ends the activity, so it never stays open without its dialog.
        crashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SystemUIAlertDialogActivity.this.finish();
            }
        });
        crashDialog.show();
    }
}
