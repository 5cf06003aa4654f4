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
}
