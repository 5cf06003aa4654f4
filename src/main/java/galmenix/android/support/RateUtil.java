/*
 * Static helpers for rating and feedback: opening the store listing, composing a feedback email,
 * and reading the app's version name and label. sendFeedback builds its subject and body from
 * those two lookups plus the device brand, model and SDK level, and each lookup returns an empty
 * string when it fails.
 */
package galmenix.android.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class RateUtil {
    public static void openMarketPlace(Context context) {
        // Defaults to this app's own listing.
        openMarketPlace(context, context.getPackageName());
    }

    public static void openMarketPlace(Context context, String packageName) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows starting from a context that is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The market scheme is handled by a store app; if none can handle it, the start throws
        // ActivityNotFoundException, which is logged and otherwise ignored.
        String storeUrl = "market://details?id=" + packageName;

        try {
            i.setData(Uri.parse(storeUrl));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void sendFeedback(Context context, String toEmail) {
        String packageName = context.getPackageName();
        String versionName = getAppVersionName(context);
        String appName = getAppName(context);
        String deviceName = Build.BRAND + " - " + Build.MODEL;
        int androidVersion = Build.VERSION.SDK_INT;
        // SENDTO with a mailto URI limits the choices to apps that handle email addresses; the
        // body ends with an empty Message line for the user to complete.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + toEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback (" + packageName + ") - version:" + versionName);
        String emailMsg = "App Name: " + appName;
        emailMsg += "\nApp version: " + versionName;
        emailMsg += "\nDevice: " + deviceName;
        emailMsg += "\nAndroid Version: " + androidVersion;
        emailMsg += "\nMessage: ";
        intent.putExtra(Intent.EXTRA_TEXT, emailMsg);

        // The chooser shows the app picker each time, and the flag goes on the chooser intent
        // because that is the intent actually started.
        context.startActivity(Intent.createChooser(intent, "Choose").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            // Reads VERSION_NAME reflectively from a BuildConfig class under the package name; if
            // that class or field cannot be loaded, the package manager's versionName is used, and
            // the result stays empty if both fail.
            version = (String) Class.forName(context.getPackageName() + ".BuildConfig")
                    .getField("VERSION_NAME").get(null);
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return version;
    }

    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure in the package lookup yields an empty label.
        return "";
    }
}
