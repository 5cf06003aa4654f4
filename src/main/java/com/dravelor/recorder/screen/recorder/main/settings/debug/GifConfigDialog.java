/*
 * getFrameRate reads "gif_fps" from the "debug" preferences. show opens a CustomDialog holding a
 * numeric EditText prefilled with that value, and its confirm button stores a positive entry
 * before dismissing the dialog.
 */
package com.dravelor.recorder.screen.recorder.main.settings.debug;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;

/**
 * The debug screen's GIF settings: the GIF frame rate, kept in the shared preferences "debug"
 * (10 when none is set); a blank or zero entry keeps the old value.
 */
public class GifConfigDialog {

    public static int getFrameRate(Context context) {
        return context.getSharedPreferences("debug", Context.MODE_PRIVATE).getInt("gif_fps", 10);
    }

    public void show(final Activity activity) {
        final EditText input = new EditText(activity);
        // TYPE_CLASS_NUMBER brings up a digit keyboard without a sign key.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setText(String.valueOf(getFrameRate(activity)));
        new CustomDialog.DialogBuilder(activity).setTitle("GIF fps").setView(input)
                .setPositiveButton(R.string.durec_common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        // isEmpty is checked first, so parseInt never sees "". For example, "0"
                        // fails the > 0 test and nothing is stored, while "15" is stored as 15.
                        if (!text.isEmpty() && Integer.parseInt(text) > 0) {
                            activity.getSharedPreferences("debug", Context.MODE_PRIVATE).edit()
                                    .putInt("gif_fps", Integer.parseInt(text)).apply();
                        }
                        // The dialog closes whether or not a value was stored.
                        dialog.dismiss();
                    }
                }).show();
    }
}
