package com.dravelor.recorder.screen.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.HomeActivity;

/**
 * The launch steps after the splash: the recorder's floating window needs the draw-over-apps
 * permission, so while it is missing the system page for it is opened (request 2346, answered in
 * onPermissionResult); then the home page opens and the splash closes, with or without the
 * permission (without it the home page's record button still records).
 */
public class SplashLauncher {
    public interface Host {
        Context getContext();
    }

    static final int REQUEST_OVERLAY = 2346;

    private final Host host;
    private boolean asked;

    SplashLauncher(Host host) {
        this.host = host;
    }

    public void start() {
        if (!canDrawOverlays()) {
            Activity activity = (Activity) host.getContext();
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivityForResult(intent, REQUEST_OVERLAY);
                asked = true;
                return;
            } catch (RuntimeException e) {
                // no such settings page: go on without the floating window
            }
        }
        launch();
    }

    /** Called back with the result of the permission page. */
    public void onPermissionResult() {
        if (asked) {
            asked = false;
            launch();
        }
    }

    private boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(host.getContext());
    }

    private void launch() {
        SplashActivity activity = (SplashActivity) host;
        // opening the app undoes a quit from the notification
        AppSettings.setUserVoluntarilyQuit(false);
        boolean success;
        try {
            activity.startActivity(new Intent(activity, HomeActivity.class));
            success = true;
        } catch (RuntimeException e) {
            success = false;
        }
        activity.onLaunchResult(success);
        activity.finish();
    }
}
