package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.Locale;

/**
 * Tells the media store about new files, and which file names are media the app lists.
 */
public class MediaScanner {
    private static final String[] EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".jpg", ".jpeg", ".png", ".gif"};

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static boolean isMediaFile(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
