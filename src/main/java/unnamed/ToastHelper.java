/*
 * Sends every toast through show(CharSequence), which posts to the main thread via the
 * application, so any thread may call it; the resource-id overloads resolve the string first.
 */
package unnamed;

import android.widget.Toast;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

/**
 * Short toasts from anywhere, shown on the main thread with the application context.
 */
public class ToastHelper {
    public static void show(final CharSequence text) {
        MyApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(int resId) {
        showToast(resId);
    }

    public static void showToast(int resId) {
        show(MyApplication.getAppContext().getString(resId));
    }
}
