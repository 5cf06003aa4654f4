/*
 * Adds a small view in a system overlay window, anchored top-end and 80 dp down, showing the image
 * at path through Glide. show() adds the view once and schedules autoDismiss after SHOW_MS.
 * dismiss() cancels that timer and removes the view only while showing, so the timer, a click and
 * a manual call can each run it safely. Every click on the thumbnail, share or close button runs
 * its action and then dismisses.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.activities.GalleryActivity;

import java.io.File;

import unnamed.ActivityUtils;

/**
 * The small overlay shown after a screenshot: its thumbnail opens it in the gallery, share sends
 * it, close hides the popup; it hides by itself after five seconds.
 */
public class ResultPopupView implements View.OnClickListener {
    /**
     * Five seconds.
     */
    private static final long SHOW_MS = 5000;

    private final Context context;
    private final String path;
    private final WindowManager windowManager;
    private final View rootView;
    /**
     * The handler uses the main looper, so the auto-dismiss runs on the UI thread that added the
     * window.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This flag guards against adding the view twice and against removing a view that is not
     * attached.
     */
    private boolean showing;
    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public ResultPopupView(Context context, String path) {
        this.context = context;
        this.path = path;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The view is inflated with no parent because the window manager places it.
        rootView = LayoutInflater.from(context).inflate(R.layout.editor_result_popup, null);
        ImageView thumb = rootView.findViewById(R.id.editor_thumb);
        // Loading through the application context keeps the load from being tied to an activity's
        // lifecycle.
        Glide.with(context.getApplicationContext()).load(path).into(thumb);
        thumb.setOnClickListener(this);
        rootView.findViewById(R.id.editor_share).setOnClickListener(this);
        rootView.findViewById(R.id.editor_close).setOnClickListener(this);
    }

    public void show() {
        if (showing) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Because the window is not focusable, key input keeps going to the app underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.TOP | Gravity.END;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With top gravity, y is the offset down from the top edge.
        params.y = ActivityUtils.dpToPx(context, 80.0F);
        windowManager.addView(rootView, params);
        showing = true;
        handler.postDelayed(autoDismiss, SHOW_MS);
    }

    public void dismiss() {
        // The pending timer is cancelled first, so a manual dismiss is not followed by a second
        // delayed one.
        handler.removeCallbacks(autoDismiss);
        if (showing) {
            windowManager.removeViewImmediate(rootView);
            showing = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_thumb) {
            GalleryActivity.startWithFile(context, path, false, 2, false);
        } else if (id == R.id.editor_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            Intent chooser = Intent.createChooser(share, null);
            // A chooser started from a non-activity context, such as a service, needs
            // FLAG_ACTIVITY_NEW_TASK.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.startActivitySafely(context, chooser);
        }
        // Every handled click, including close, hides the popup.
        dismiss();
    }
}
