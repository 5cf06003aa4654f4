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
}
