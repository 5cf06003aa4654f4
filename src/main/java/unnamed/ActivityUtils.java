/*
 * Static helpers that convert dp to pixels, read the display size, start activities without
 * throwing, style an activity's window and status bar, and show or hide the soft keyboard. The
 * class keeps no state, and no method depends on another having been called first. dp2px,
 * getScreenWidth, getScreenHeight and startActivityNewTask only delegate to dpToPx, getScreenSize
 * and startActivitySafely. A failed activity start is logged through Analytics.logException and
 * returned as false instead of thrown.
 */
package unnamed;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen sizes, dp conversion and safe activity starts.
 */
public class ActivityUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which Math.round makes
        // 28. A negative dp gives negative pixels.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * The display's usable size in pixels (without the system decorations).
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // Display.getSize reports the area available to apps, which can be smaller than the
            // physical panel.
            wm.getDefaultDisplay().getSize(size);
        } else {
            // Without a window manager, the resources' display metrics are used instead.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            size.set(dm.widthPixels, dm.heightPixels);
        }
        return size;
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).y;
    }

    /**
     * Starts the activity, adding FLAG_ACTIVITY_NEW_TASK when the context is no activity. Returns
     * false when no activity handles the intent.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        // A context that is not an activity has no task to launch into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK. The flag is added to the caller's own intent and stays on it
        // afterwards.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Analytics.logException(e);
            return false;
        }
    }

    public static boolean startActivityNewTask(Context context, Intent intent) {
        // Forces a new task even from an activity. The flag is already set, so
        // startActivitySafely's own check changes nothing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return startActivitySafely(context, intent);
    }

    /** A page shown as a dialog over the screen below: no window background, the rest dimmed. */
    public static void applyWindowFlags(Activity activity) {
        Window window = activity.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0.5F);
    }

    /** A white status bar with dark icons. */
    public static void setStatusBarStyle(Activity activity) {
        setStatusBarColor(activity, Color.WHITE);
        // Dark status bar icons are only available from API 23. Older versions get just the white
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // ORs the flag in so that system UI flags already set are kept.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Status bar color exists from API 21; below that this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Without this flag the window does not draw the bar's background, and the color would
            // not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /** Shows (and focuses) or hides the soft keyboard for a text field. */
    public static void toggleKeyboard(EditText editText, boolean show) {
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        if (show) {
            // The field needs focus, or showSoftInput may not open the keyboard for it.
            editText.requestFocus();
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
