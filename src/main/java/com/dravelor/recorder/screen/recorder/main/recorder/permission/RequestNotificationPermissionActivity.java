/*
 * Asks the user to allow this app to post notifications. onCreate shows a dialog; cancelling it
 * simply finishes. Its positive button first tries ScreenUtils.openNotificationSettingsForResult
 * with request code 13. If that fails, it tries ScreenUtils.openNotificationSettings, and when
 * both fail it shows RequestPermissionFailureActivity with type 1 and records that the request
 * cannot be made. When a result for code 13 arrives, NotificationManagerCompat rechecks whether
 * notifications are enabled; if they are, the floating window starts with the source "launcher".
 * onActivityResult finishes the activity on every path.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.appcompat.R;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.utils.Logger;
import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;

public class RequestNotificationPermissionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPermissionDialog(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code skip the check but still reach finish at the end.
        if (requestCode == 13) {
            // The state is re-read from NotificationManagerCompat instead of trusting resultCode,
            // because the settings screen may return without a meaningful result.
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                Logger.log("rnpa", "Could not post notification!!!!");
            } else {
                Logger.log("rnpa", "Can post notification!!!!");
                DuRecorderApplication instance = (DuRecorderApplication) DuRecorderApplication.getAppContext();
                instance.startFloatingWindow(true, "launcher");
                PermissionReporter.report("noti_permission_on");
            }
        }
        finish();
    }

    @Override
    public String getPageName() {
        return "requestNotificationPermissionActivity";
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RequestNotificationPermissionActivity.class);
        // No FLAG_ACTIVITY_NEW_TASK is added, so callers pass an Activity context.
        context.startActivity(intent);
    }

    private void showPermissionDialog(Context context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitleText((String)null);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(android.support.v7.appcompat.R.id.custom, null);
        ((ImageView)contentView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_icon)).setImageResource(com.dravelor.recorder.audio.videoeditor.R.drawable.durec_emoji_smile);
        contentView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_title).setVisibility(View.GONE);
        ((TextView)contentView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_message)).setText(getString(appstacks.message.R.style.Base_Widget_AppCompat_ListPopupWindow, getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
        dialog.setContent(contentView);
        dialog.setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionReporter.report("noti_permission_ok");
                // When the for-result screen starts, the activity is not finished here; it stays
                // open until onActivityResult closes it.
                boolean success = checkNotificationPermission();
                if (!success) {
                    // This fallback screen is not started for a result, so the activity finishes
                    // whether or not it opened.
                    success = tryOpenSettings();
                    if (!success) {
                        showFailure();
                        // Records in AppSettings that the notification request could not be
                        // started, alongside the failure screen.
                        AppSettings.setCanRequestNotification(false);
                    }
                    finish();
                }
                // This dismiss runs on both branches. No dismiss listener is set, so dismissing
                // alone never finishes the activity.
                dialog.dismiss();
            }
        });
        // An outside touch counts as a cancel, so it reaches the onCancel handler and finishes.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
        PermissionReporter.report("noti_permission_show");
    }

    private boolean checkNotificationPermission() {
        boolean success = false;
        // Any exception from the helper leaves success false, which sends the button handler to
        // tryOpenSettings.
        try {
            success = ScreenUtils.openNotificationSettingsForResult(
                    this,
                    13,
                    getPackageName(),
                    getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored));
        } catch (Exception ignored) {
        }
        return success;
    }

    private boolean tryOpenSettings() {
        try {
            boolean opened = ScreenUtils.openNotificationSettings(
                    this,
                    getPackageName(),
                    getString(appstacks.message.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored));
            // A false return and both exception types all report the same cannot-start event and
            // error message before returning false.
            if (!opened) {
                PermissionReporter.report("noti_permission_cannot_start");
                PermissionReporter.reportError("通知授权页面无法打开", null);
            }
            return opened;
        } catch (ActivityNotFoundException ex) {
            PermissionReporter.report("noti_permission_cannot_start");
            PermissionReporter.reportError("通知授权页面无法打开", ex);
        } catch (Exception e) {
            PermissionReporter.report("noti_permission_cannot_start");
            PermissionReporter.reportError("通知授权页面无法打开", e);
        }
        return false;
    }

    private void showFailure() {
        RequestPermissionFailureActivity.start(this, 1);
    }
}
