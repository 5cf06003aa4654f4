/*
 * Builds a vertical overlay whose content holds an optional guide view above a text message, adds
 * it to the window manager on show() and removes it on dismiss(). The showing flag makes repeated
 * show() or dismiss() calls do nothing, and the gravity set beforehand is read only when show()
 * builds the layout params.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A window over other apps holding a guide view and a message under it, shown while the user is
 * on a system settings page.
 */
public class FloatWindow {
    private final WindowManager windowManager;
    private final LinearLayout content;
    private final TextView messageView;
    private int gravity;
    private boolean showing;

    public FloatWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        content.addView(messageView);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setGuideView(View view) {
        // Index 0 puts the guide above the message added in the constructor; each further call
        // inserts another view on top.
        content.addView(view, 0);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void show() {
        if (showing) {
            return;
        }
        // Full width and its own height; the overlay type depends on the API level, and
        // FLAG_NOT_FOCUSABLE leaves key input to the page underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Gravity is copied here, so a setGravity call while showing takes effect only after
        // dismiss() and the next show().
        lp.gravity = gravity;
        windowManager.addView(content, lp);
        showing = true;
    }

    public void dismiss() {
        if (showing) {
            windowManager.removeView(content);
            showing = false;
        }
    }
}
