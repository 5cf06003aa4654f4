package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * The app's language, and the plain file paths behind the "file://" forms that paths arrive in.
 */
public class LocaleUtils {

    /** The chosen language, or the system's when the tag is empty. */
    public static Locale resolveLocale(Context context, String languageTag) {
        if (TextUtils.isEmpty(languageTag)) {
            return Resources.getSystem().getConfiguration().locale;
        }
        return Locale.forLanguageTag(languageTag);
    }

    /** A plain file path for a path or a file:// URI string. */
    public static String toFilePath(String path) {
        if (path != null && path.startsWith("file://")) {
            return Uri.parse(path).getPath();
        }
        return path;
    }

    public static String normalizePath(String path) {
        return toFilePath(path);
    }

    public static String toUri(String path) {
        return toFilePath(path);
    }

    public static String format(String path) {
        return toFilePath(path);
    }

    public static String localize(String path) {
        return toFilePath(path);
    }

    public static String getFileName(String path) {
        String file = toFilePath(path);
        return file == null ? null : new File(file).getName();
    }

    /** The app's page in the store (the store app, else its web page); referrer is appended. */
    public static void openStore(Context context, String packageName, String referrer) {
        String query = "?id=" + packageName + (referrer == null ? "" : referrer);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details" + query));
        if (!ActivityUtils.startActivitySafely(context, market)) {
            ActivityUtils.startActivitySafely(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details" + query)));
        }
    }

    public static void openLink(Context context, String packageName, String referrer) {
        openStore(context, packageName, referrer);
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            ActivityUtils.startActivitySafely(context, intent);
        }
    }

    /** A mail to the address with the subject, the text and the file attached. */
    public static void sendEmail(Activity activity, String address, String text, String subject, File attachment) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{TextUtils.isEmpty(address) ? FeedbackHelper.SUPPORT_EMAIL : address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (attachment != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
        }
        try {
            activity.startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException e) {
            Analytics.logException(e);
        }
    }

    /** Opens the share chooser for a saved file. */
    public static void shareFile(Activity activity, String path, String mimeType) {
        File file = new File(toFilePath(path));
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            Analytics.logException(e);
        }
    }

    /** ms as "mm:ss" (with tenths as "mm:ss.t"); an hour or more as "h:mm:ss". */
    public static String formatTime(long ms, boolean tenths) {
        ms = Math.max(0, ms);
        long seconds = ms / 1000;
        String text = seconds >= 3600
                ? String.format(Locale.ENGLISH, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                : String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
        return tenths ? text + "." + (ms % 1000 / 100) : text;
    }

    /** Shares a file with one app; false when that app is not installed. */
    public static boolean shareToApp(String packageName, Activity activity, String path, String mimeType) {
        File file = new File(toFilePath(path));
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mimeType).setPackage(packageName)
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
