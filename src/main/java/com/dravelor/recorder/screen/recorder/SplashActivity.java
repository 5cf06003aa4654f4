/*
 * Launch activity that hands the startup flow to a SplashLauncher, with itself as the launcher's
 * host and context. Each showSplash first runs checkDevice, which stops one phone model on Android
 * 5.1 with a dialog that finishes the activity. Otherwise it creates and starts the launcher and
 * reports the session and launch. onRetryResult and onLaunchResult either rerun that path, finish,
 * or hide the floating-config and guide windows. onActivityResult forwards request code 2346 to
 * the launcher, and onDestroy stops the home-key monitor and clears recorder listeners.
 */
package com.dravelor.recorder.screen.recorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.appcompat.R;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.main.control.RecorderListeners;
import com.dravelor.recorder.screen.recorder.main.guide.GuideWindow;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.config.FloatingWindowConfig;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.report.active.ActiveReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.notification.NotificationHelper;
import com.dravelor.recorder.screen.recorder.utils.HomeKeyMonitor;

public class SplashActivity extends BaseActivity implements SplashLauncher.Host {
    /**
     * A new launcher is created by each showSplash call, including retries. It stays null when
     * checkDevice rejects the device.
     */
    private SplashLauncher guide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSplash();
    }

    /**
     * A retry reruns all of showSplash, including the device check and the session and launch
     * reports.
     */
    final void onRetryResult(boolean retry) {
        if (retry) {
            showSplash();
        } else {
            finish();
        }
    }

    final void onLaunchResult(boolean success) {
        // On failure, the floating-window config and the guide window are hidden. Success needs no
        // cleanup here.
        if (!success) {

            releaseResources();
        }
    }

    private void releaseResources() {
        FloatingWindowConfig.hide(getApplicationContext());
        GuideWindow.hide(getApplicationContext());
    }

    private void showSplash() {
        boolean supported = checkDevice();
        if (!supported) {
            return;
        }


        guide = new SplashLauncher(this);
        guide.start();
        // Cancels the notification tagged SCENE_GUIDE once the splash flow has started.
        NotificationHelper.cancel(getApplicationContext(), "SCENE_GUIDE");
        EventReporter.reportSession();

        ActiveReporter.reportLaunch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 2346 are forwarded to the launcher. All other codes reach
        // only the base class.
        if (requestCode == 2346) {
            guide.onPermissionResult();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs whether or not the splash flow started, so the monitor and listeners are cleared on
        // every destroy.
        HomeKeyMonitor.stop(this, "say");
        RecorderListeners.clear();
        releaseViews();
    }

    @Override
    public String getPageName() {
        return "闪屏页";
    }

    // Huawei Y6 (hwSCL-Q) on Android 5.1 is reported and gets an explanatory dialog instead of the splash
    public boolean checkDevice() {
        // Only API 22 (Android 5.1) is checked, and all other levels pass at once. It returns
        // false only when the product, the model substring and the manufacturer all match. Any
        // exception is reported, and the device is then treated as supported.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true;
        }
        try {
            if (TextUtils.equals(Build.PRODUCT, "hwSCL-Q") && Build.MODEL.contains("Y6")
                    && Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                showUnsupportedDialog();
                EventReporter.reportEvent("record_details", "hw_y6",
                        "model:" + Build.MODEL + ",manufacturer:" + Build.MANUFACTURER);
                return false;
            }
        } catch (Exception exception) {
            EventReporter.reportException("record_details", exception);
        }

        return true;
    }

    /**
     * Reuses the emoji dialog layout with its title hidden. Whether the dialog is closed by the
     * button or by cancelling, it goes through the dismiss listener, so the activity always
     * finishes.
     */
    private void showUnsupportedDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.id.custom, null);

        ImageView emojiIcon = (ImageView) view.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_icon);
        emojiIcon.setImageResource(com.dravelor.recorder.audio.videoeditor.R.drawable.durec_system_lacked_dialog_warn);

        View emojiTitle = view.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_title);
        emojiTitle.setVisibility(View.GONE);

        TextView emojiMsg = (TextView) view.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_message);
        emojiMsg.setText(com.dravelor.recorder.audio.videoeditor.R.string.durec_unable_to_obtain_permission_prompt);

        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(SplashActivity.this);
        builder.setCancelable(true)
                .setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .setPositiveButton(appstacks.message.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public Context getContext() {
        return this;
    }

    private void releaseViews() {

    }
}
