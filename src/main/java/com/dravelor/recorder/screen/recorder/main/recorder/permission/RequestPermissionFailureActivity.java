/*
 * Shows a one-button dialog whose text depends on a type code, and closes the activity when the
 * dialog goes away. Callers launch it through start, which puts the code in the intent. onCreate
 * reads the code into message with loadTypeFromIntent and finishes at once for an unknown code;
 * otherwise it builds and shows the dialog. Dismissing the dialog by its button or by a touch
 * outside finishes the activity, so the activity lasts only as long as the dialog.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import appstacks.message.R;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

public class RequestPermissionFailureActivity extends BaseActivity {

    /**
     * Text for the dialog body. It stays empty until loadTypeFromIntent recognises a type, and
     * showFailureDialog reads it.
     */
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before showFailureDialog, because the dialog's message view is filled from
        // message.
        if (!this.loadTypeFromIntent()) {
            this.finish();
        } else {
            this.showFailureDialog(this);
        }
    }

    /**
     * Returns true only for type 1 or 2, each of which picks its own format string. A missing
     * extra reads as -1 and a null intent skips the checks, so both return false. For example,
     * type 3 returns false and onCreate finishes without showing a dialog.
     */
    private boolean loadTypeFromIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            int type = intent.getIntExtra("type", -1);
            if (type == 2) {
                this.message = this.getString(R.style.Base_Widget_AppCompat_Light_PopupMenu_Overflow, new Object[]{this.getString(R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)});
                return true;
            }

            if (type == 1) {
                this.message = this.getString(R.style.Base_Widget_AppCompat_ListMenuView, new Object[]{this.getString(R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)});
                return true;
            }
        }

        return false;
    }

    @Override
    public String getPageName() {
        return "requestPermissionFailureActivity";
    }

    /**
     * Stores type under "type", the key loadTypeFromIntent reads. The extra flag is added only
     * when the context is not an Activity, such as an application or service context.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, RequestPermissionFailureActivity.class);
        intent.putExtra("type", type);
        if (!(context instanceof Activity)) {
            intent.addFlags(268435456);
        }

        context.startActivity(intent);
    }

    /**
     * Builds a dialog with no title and a custom view: an icon, a hidden title view and the
     * message from the field. The dialog is cancelable by touching outside it.
     */
    private void showFailureDialog(Context context) {
        CustomDialog crashDialog = new CustomDialog(context);
        crashDialog.setTitleText((String)null);
        View view = LayoutInflater.from(context).inflate(android.support.v7.appcompat.R.id.custom, null);
        ((ImageView)view.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_icon)).setImageResource(com.dravelor.recorder.audio.videoeditor.R.drawable.durec_emoji_smile);
        view.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_title).setVisibility(8);
        ((TextView)view.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_message)).setText(this.message);
        crashDialog.setCustomView(view);
        crashDialog.setPositiveButton(R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        crashDialog.setCanceledOnTouchOutside(true);
        // Both the button, which dismisses the dialog, and a touch outside end up here, so every
        // way of closing the dialog also finishes the activity.
        crashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RequestPermissionFailureActivity.this.finish();
            }
        });
        crashDialog.show();
    }
}
