/*
 * Shows a dialog asking the user to let the app start in the background, listing the steps to
 * follow in settings, and records how often it has been shown. The caller passes the current
 * count; pressing the action button or ticking the checkbox sets it to 3, and unticking restores
 * the caller's value. Every dismiss saves the count plus one to preferences, tells DialogManager
 * the dialog is gone and, when the context is a MainActivity that is not finishing, calls its
 * onGuideDismissed.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.MainActivity;

import unnamed.PermissionHelper;
import unnamed.AppPreferences;

public class XiaomiGuideDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Context context;
    private View closeButton;
    private View actionButton;
    private TextView descText;
    private TextView descText2;
    private AppCompatCheckBox checkBox;
    /**
     * Value that dismiss() increments and saves; savedCount keeps the caller's value so that
     * unticking the box can restore it.
     */
    private int shownCount;
    private int savedCount;

    public XiaomiGuideDialog(Context context, int shownCount) {
        super(context, R.style.custom_dialog);
        this.context = context;
        setContentView(R.layout.dialog_mi_guide);
        closeButton = findViewById(R.id.close);
        descText = (TextView) findViewById(R.id.desc);
        descText2 = (TextView) findViewById(R.id.desc2);
        actionButton = findViewById(R.id.btn);
        checkBox = (AppCompatCheckBox) findViewById(R.id.checkbox);

        closeButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);

        this.shownCount = shownCount;
        savedCount = this.shownCount;

        descText.setText(this.context.getString(R.string.request_start_in_bg_tip, this.context.getString(R.string.app_name)));
        descText2.setText(this.context.getString(R.string.open_settings_0) + "\n"
                + this.context.getString(R.string.tap_permissions) + "\n"
                + this.context.getString(R.string.allow_start_in_bg));
    }

    /**
     * Resets both counts, as the constructor does, for reuse of this dialog with a new starting
     * count.
     */
    public void setGuideCount(int count) {
        shownCount = count;
        savedCount = this.shownCount;
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.btn:
                PermissionHelper.openAutoStartSettings(context);
                // Set to 3 so dismiss() stores 4.
                shownCount = 3;
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The count is pre-incremented before saving: a dialog created with 1 stores 2 when
        // closed, or 4 after the action button or a ticked box. Each call to dismiss() increments
        // it again.
        AppPreferences.getPreferences(context)
                .edit().putInt("ShowXiaomiGuideCount", ++shownCount)
                .apply();
        DialogManager.getInstance().dismissDialog("MiGuideDialog");
        // Only a MainActivity that is not finishing is told that the guide closed.
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            if (!activity.isFinishing()) {
                activity.onGuideDismissed();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            shownCount = 3;
        } else {
            shownCount = savedCount;
        }
    }
}
