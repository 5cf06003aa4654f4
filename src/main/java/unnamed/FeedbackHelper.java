package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.net.Uri;
import android.os.Build;

import com.dravelor.recorder.audio.videoeditor.R;

/**
 * Opens the mail app with a feedback message to the support address, with the device details
 * that help answering it.
 */
public class FeedbackHelper {
    static final String SUPPORT_EMAIL = "contact@mail.example";

    public static void sendFeedback(Activity activity, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " Feedback");
        String details = "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
        intent.putExtra(Intent.EXTRA_TEXT, (message == null ? "" : message) + details);
        ActivityUtils.startActivitySafely(activity, intent);
    }

    /** Asks for a rating: rate opens the app's store page, later just closes (type: the ask's wording). */
    public static void showRateDialog(final Activity activity, DialogInterface.OnDismissListener dismissListener) {
        showRateDialog(activity, 1, dismissListener);
    }

    public static void showRateDialog(final Activity activity, int type, DialogInterface.OnDismissListener dismissListener) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.app_name))
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        LocaleUtils.openStore(activity, activity.getPackageName(), null))
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(dismissListener)
                .show();
    }
}
