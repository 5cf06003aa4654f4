/*
 * Drives the request for the permission to draw over other apps. onCreate reads an optional "from"
 * value from a nested "bundle" extra. When it equals "guide", checkOverlayPermission runs at once;
 * otherwise an explanatory dialog is shown first, and closing that dialog in any way leads into
 * the same check. checkOverlayPermission tries three routes in turn: the system overlay settings
 * screen for models matched by isRedmiDevice, then ScreenUtils.requestDrawOverlayForResult, then
 * ScreenUtils.openDrawOverlaySettings. If all of these fail, it falls back to
 * RequestPermissionFailureActivity. Results under request code 12 come back to onActivityResult,
 * which rechecks the permission, routes the user, shows a toast and closes. Event reports depend
 * on both the ROM name and the "from" value.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.permission;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import appstacks.message.R;

import com.dravelor.recorder.screen.recorder.main.HomeActivity;
import com.dravelor.recorder.audio.videoeditor.base.activity.BaseActivity;
import com.dravelor.recorder.screen.recorder.DuRecorderApplication;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.main.device.ChannelHelper;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.CustomDialog;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.HomeKeyMonitor;
import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

public class RequestDrawOverlayPermissionActivity extends BaseActivity {

    /**
     * Stays null when the intent carries no bundle or no "from" key; TextUtils.equals handles
     * null, so null takes the dialog path.
     */
    private String from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readFromIntent();
        if (TextUtils.equals(from, "guide")) {
            checkOverlayPermission();
        } else {
            showPermissionDialog(this);
        }
        reportDrawOverlayShow();
    }

    private void readFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                from = bundle.getString("from");
            }
        }
    }

    @Override
    public String getPageName() {
        return "requestDrawOverlayPermissionActivity";
    }

    private boolean isRedmiDevice() {
        String model = Build.MODEL;
        // The API 23 (M) check comes first because Settings.ACTION_MANAGE_OVERLAY_PERMISSION
        // exists only from that level on. The model name is trimmed and matched as a substring.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                model != null && model.trim().contains("Redmi");
    }
    private void showAuthorizeGuidanceDelayed() {
        // checkOverlayPermission finishes this activity right after scheduling this runnable. For
        // that reason the guidance starts 500 ms later on the application context rather than this
        // activity.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                MiuiDrawOverlayAuthorizeGuidance.start(DuRecorderApplication.getAppContext());
            }
        }, 500);
    }
    private void showGuidanceIfNeeded() {
        // Models matched by isRedmiDevice get no guidance or Home-key monitor; they normally go
        // straight to the system settings screen instead.
        if (!isRedmiDevice()) {
            startGuidanceMonitor();
            showAuthorizeGuidanceDelayed();
        }
    }
    private void startGuidanceMonitor() {
        // The key "Rdopa" must match the one passed to HomeKeyMonitor.stop in onDestroy. Pressing
        // Home removes the guidance overlay so it does not outlive the settings screen.
        HomeKeyMonitor.start(this, "Rdopa", new HomeKeyMonitor.HomeKeyListener() {
            @Override
            public boolean onHomePressed() {
                MiuiDrawOverlayAuthorizeGuidance.stop();
                return true;
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 is used by both openOverlaySettings and checkOverlayPermissionViaHelper.
        // For any request code, the activity still finishes at the end of this method.
        if (requestCode == 12) {
            boolean grantSuccess = false;
            try {
                // keeps the checked catch below valid for the compiler
                if (false) {
                    throw (ReflectiveOperationException) null;
                }
                // The permission is re-read through ScreenUtils.canDrawOverlays instead of
                // trusting resultCode. If that call throws, grantSuccess stays false and the
                // denial branch runs.
                grantSuccess = ScreenUtils.canDrawOverlays(getApplicationContext());
            } catch (ReflectiveOperationException ignored) {
            }
            if (!grantSuccess) {
                PermissionReporter.report("no_grant_draw_overlay_permission");
                // Only the guide flow sends a denied user to the home tab. In the dialog flow the
                // activity simply finishes.
                if (TextUtils.equals(from, "guide") ) {
                    if (AppSettings.isFirstLaunch()) {
                        AppSettings.setOverlayPermissionDeclined(true);
                    }
                    HomeActivity.startWithTab(getApplicationContext(), "localVideos");
                }
            } else {
                MiuiDrawOverlayAuthorizeGuidance.stop();
                // On first launch a granted user goes to the local videos tab; otherwise the
                // floating window is started with the source "launcher".
                if (AppSettings.isFirstLaunch()) {
                    HomeActivity.startWithTab(getApplicationContext(), "localVideos");
                } else {
                    ((DuRecorderApplication) DuRecorderApplication.getAppContext()).startFloatingWindow(true, "launcher");
                }
                PermissionReporter.report("grant_draw_overlay_permission");
                reportDrawOverlayOn();
                // The toast text differs between the dialog flow and the guide flow; only the
                // guide version is formatted with the shared name string.
                if (!TextUtils.equals(from, "guide")) {
                    ToastUtils.show(R.style.Widget_AppCompat_ListView);
                } else {
                    ToastUtils.show(getString(R.style.Widget_AppCompat_ListPopupWindow, getString(R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored)));
                }
            }
        }
        finish();
    }

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, RequestDrawOverlayPermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The bundle is optional. Without it, "from" stays null and onCreate shows the dialog.
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        context.startActivity(intent);
    }

    private void showPermissionDialog(Context context) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitleText((String)null);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(android.support.v7.appcompat.R.id.custom, null);
        ((ImageView)contentView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_icon)).setImageResource(com.dravelor.recorder.audio.videoeditor.R.drawable.durec_emoji_smile);
        contentView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_title).setVisibility(View.GONE);
        TextView message = (TextView)contentView.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.emoji_message);
        String appName = getString(R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored);
        String channel = ChannelHelper.getInstance().getRomName();
        // The message is chosen by the ROM name from ChannelHelper. Two specific values get their
        // own prompts, and any other value, including null, gets the generic tip.
        if (TextUtils.equals(channel, "xiaomi")) {
            message.setText(getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_miui_alert_perm_msg, appName));
        } else if (TextUtils.equals(channel, "oppo")) {
            message.setText(getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_turn_on_float_window_permission_prompt, appName));
        } else {
            message.setText(getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_request_draw_overlay_permission_new_tip, appName));
        }
        dialog.setContent(contentView);
        dialog.setPositiveButton(R.style.TextAppearance_AppCompat_Headline, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button only reports and dismisses; the permission check itself runs
                // from the dismiss listener below.
                PermissionReporter.report("draw_overlay_ok");
                dialog.dismiss();
                reportDrawOverlayOk();
            }
        });
        // An outside touch also closes the dialog. Because onDismiss runs on every close, whether
        // by button, outside touch or back, each one leads into checkOverlayPermission.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                checkOverlayPermission();
            }
        });
        dialog.show();
        PermissionReporter.report("draw_overlay_show");
    }

    private void checkOverlayPermission() {
        // Because of short-circuit evaluation, openOverlaySettings is tried only on matched
        // models. When it starts, the method returns and the activity stays open to receive the
        // result under code 12.
        if (isRedmiDevice() && openOverlaySettings()) {
            return;
        }

        // If the helper returns true, no finish is called here, so the activity stays open for its
        // result.
        if (!checkOverlayPermissionViaHelper()) {
            // This fallback page is followed by finish a few lines below, so the outcome of the
            // user's choice there is not checked by this activity.
            if (openOverlayPermissionPage()) {
                if (TextUtils.equals(ChannelHelper.getInstance().getRomName(), "xiaomi")) {
                    showGuidanceIfNeeded();
                }
            } else {
                showPermissionFailure();
                // Records in AppSettings that the overlay request could not be started, alongside
                // showing the failure screen.
                AppSettings.setCanRequestDrawOverlay(false);
                PermissionReporter.report("draw_overlay_cannot_start");
            }
            finish();
        } else if (TextUtils.equals(ChannelHelper.getInstance().getRomName(), "xiaomi")) {
            showGuidanceIfNeeded();
        }

    }

    private boolean openOverlaySettings() {
        Intent overlaySettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The package URI opens the overlay settings entry for this app specifically.
        overlaySettings.setData(Uri.fromParts("package", getPackageName(), null));
        try {
            startActivityForResult(overlaySettings, 12);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean checkOverlayPermissionViaHelper() {
        try {
            return ScreenUtils.requestDrawOverlayForResult(this, 12, getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    private boolean openOverlayPermissionPage() {
        try {
            return ScreenUtils.openDrawOverlaySettings(this, getPackageName());
        } catch (ActivityNotFoundException ex) {
            // Both catch branches report the same message. The method then returns false, which
            // leads to the failure screen.
            PermissionReporter.reportError("悬浮窗授权页面无法打开", ex);
        } catch (Exception e) {
            PermissionReporter.reportError("悬浮窗授权页面无法打开", e);
        }
        return false;
    }

    private void showPermissionFailure() {
        RequestPermissionFailureActivity.start(this, 2);
    }

    @Override
    protected void onDestroy() {
        // The monitor is stopped with the same "Rdopa" key that startGuidanceMonitor registered.
        HomeKeyMonitor.stop(this, "Rdopa");
        super.onDestroy();
        PermissionReporter.trace("request_overlay_activity_destroy");
    }

    private void reportDrawOverlayShow() {
        // Reports only when the ROM name matches and "from" is non-empty and not "guide", which
        // means only a dialog shown for a named source.
        if (TextUtils.equals(ChannelHelper.getInstance().getRomName(), "xiaomi") && !TextUtils.isEmpty(from) && !TextUtils.equals(from, "guide")) {
            EventReporter.report("record_details", "xiaomi_draw_overlay", null);
        }
    }

    private void reportDrawOverlayOn() {
        if (TextUtils.equals(ChannelHelper.getInstance().getRomName(), "xiaomi") && !TextUtils.isEmpty(from)) {
            // The same event carries "guide" or "dialog" as its label, depending on which flow
            // granted the permission.
            if (TextUtils.equals(from, "guide")) {
                EventReporter.report("record_details", "xiaomi_draw_overlay_on", "guide");
            } else {
                EventReporter.report("record_details", "xiaomi_draw_overlay_on", "dialog");
            }
        }
    }

    private void reportDrawOverlayOk() {
        // Uses the same conditions as reportDrawOverlayShow, so the ok count lines up with the
        // show count.
        if (TextUtils.equals(ChannelHelper.getInstance().getRomName(), "xiaomi") && !TextUtils.isEmpty(from) && !TextUtils.equals(from, "guide")) {
            EventReporter.report("record_details", "xiaomi_draw_overlay_ok", null);
        }
    }
}
