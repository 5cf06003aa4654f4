package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;

/**
 * Runtime permission checks, and the guide that sends the user to the app's system settings
 * once a permission was refused for good.
 */
public class PermissionUtils {
    public static final String[] RECORD_AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /** The settings guide type for the camera; any other type explains the microphone. */
    private static final int GUIDE_CAMERA = 3;

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean allGranted(int[] grantResults) {
        return isAllGranted(grantResults);
    }

    /**
     * Shows a popup over the activity (or at the anchor) that explains which permission is
     * missing; its button opens the app's details page in the system settings when
     * openSettings is true. The listener runs when the popup closes.
     */
    public static PopupWindow showSettingsGuide(final Activity activity, View anchor, final boolean openSettings,
                                                int type, PopupWindow.OnDismissListener listener) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = ActivityUtils.dpToPx(activity, 16.0F);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(0xFFFFFFFF);
        TextView message = new TextView(activity);
        message.setTextColor(0xFF212121);
        message.setText(type == GUIDE_CAMERA ? R.string.editor_permission_guide_camera
                : R.string.editor_permission_guide_audio);
        content.addView(message);
        Button button = new Button(activity);
        button.setText(R.string.editor_open_settings);
        content.addView(button);

        final PopupWindow popup = new PopupWindow(content, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(listener);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (openSettings) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + activity.getPackageName()));
                    ActivityUtils.startActivitySafely(activity, intent);
                }
                popup.dismiss();
            }
        });
        View parent = anchor != null ? anchor : activity.getWindow().getDecorView();
        popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        return popup;
    }
}
