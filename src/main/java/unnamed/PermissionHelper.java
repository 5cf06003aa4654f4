package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.RequestPermissionActivity;

/**
 * PermissionUtils under the name some screens use.
 */
public class PermissionHelper extends PermissionUtils {

    /**
     * Asks for the permissions of the type (RequestPermissionActivity's types: 1 record, 2 storage,
     * 3 camera); the type is the request code. With showGuide, a refusal for good shows the
     * settings guide over the anchor instead.
     */
    public static void requestPermissions(Activity activity, boolean showGuide, View anchor, int type) {
        String[] permissions = RequestPermissionActivity.permissionsFor(type);
        if (showGuide && !activity.shouldShowRequestPermissionRationale(permissions[0])
                && !hasPermission(activity, permissions[0])) {
            showSettingsGuide(activity, anchor, true, type, null);
            return;
        }
        activity.requestPermissions(permissions, type);
    }

    /**
     * Tells the user the permission of the type must be allowed in the system settings; the button
     * tells the caller, then opens the app's settings page.
     */
    public static AlertDialog showSettingsDialog(final Activity activity, final View.OnClickListener onOpenSettings,
                                                 boolean cancelable, int type, DialogInterface.OnDismissListener listener) {
        return new AlertDialog.Builder(activity)
                .setMessage(type == 3 ? R.string.editor_permission_guide_camera : R.string.editor_permission_guide_storage)
                .setCancelable(cancelable)
                .setOnDismissListener(listener)
                .setPositiveButton(R.string.editor_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOpenSettings != null) {
                            onOpenSettings.onClick(null);
                        }
                        ActivityUtils.startActivitySafely(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName())));
                    }
                })
                .show();
    }

    /** Opens the phone maker's auto start page (MIUI's), or the app's settings page where there is none. */
    public static void openAutoStartSettings(Context context) {
        Intent intent = new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityUtils.startActivitySafely(context, intent);
    }
}
