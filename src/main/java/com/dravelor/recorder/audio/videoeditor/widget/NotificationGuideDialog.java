/*
 * Dialog asking the user to turn on notifications for the app, whose single button opens system
 * settings and then dismisses. The static notificationsEnabled check reports true for a null
 * context, so callers show the dialog only for a real context with notifications off. Settings are
 * opened through the per-app notification screen on versions above O and through the app details
 * screen otherwise. Any failure to start that activity is caught and printed.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

public class NotificationGuideDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView descView;
    private TextView descView2;
    private View button;

    public NotificationGuideDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        setContentView(R.layout.dialog_notification_guide);
        descView = (TextView) findViewById(R.id.desc);
        descView2 = (TextView) findViewById(R.id.desc2);
        button = findViewById(R.id.btn);
        button.setOnClickListener(this);

        // The description text is a format string filled with the app name.
        descView.setText(this.context.getString(R.string.notification_permission_desc, this.context.getString(R.string.app_name)));
        descView2.setText(this.context.getString(R.string.open_settings_0) + "\n" + this.context.getString(R.string.open_notification));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                openNotificationSettings();
                dismiss();
                break;
            default:
                break;
        }
    }

    public static boolean notificationsEnabled(Context context) {
        if (context != null) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return true;
    }

    private void openNotificationSettings() {
        // The initial action is replaced in both branches below; it only seeds the Intent.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // The condition is strictly greater than O, so API 26 itself takes the app details branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // startActivity can throw, for example when no activity handles the intent, so the
        // exception is caught and printed rather than crashing the dialog.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
