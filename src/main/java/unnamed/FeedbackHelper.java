package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.dravelor.recorder.audio.videoeditor.R;

import galmenix.android.support.RateDialog;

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

    /** Shows the rate dialog (galmenix's: four or five stars open the store, fewer the feedback mail). */
    public static void showRateDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        showRateDialog(activity, 0, listener);
    }

    /** Shows the rate dialog after the delay in milliseconds. */
    public static void showRateDialog(Activity activity, int delay, DialogInterface.OnDismissListener listener) {
        final RateDialog dialog = RateDialog.create(activity);
        dialog.setOnDismissListener(listener);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, delay);
    }
}
