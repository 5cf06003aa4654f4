package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Platform features and installed apps.
 */
public class PackageUtils {
    /** Doze (and with it battery optimization) exists from Android 6. */
    public static boolean isDozeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /** Shows a drawable of the app in the view, loaded off the main thread. */
    public static void loadImage(ImageView view, int drawableId) {
        Glide.with(view.getContext()).load(drawableId).into(view);
    }

    /** A file size as "512 B", "1.5 KB", "3.2 MB" or "1.1 GB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024d;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.ENGLISH, "%.1f %s", size, units[unit]);
    }
}
