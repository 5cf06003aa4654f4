package com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dravelor.recorder.screen.recorder.main.recorder.ScreenRecordService;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.center.LittleFloatingView;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.menu.FloatingMenu;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.window.FloatingWindowController;
import com.dravelor.recorder.screen.recorder.main.recorder.homepage.RecordStatePresenter;

/**
 * Shows the little floating view over other apps and keeps whether it is showing. show(true) also
 * opens the floating menu; hide() removes the view. A tap on the view starts a recording, or stops
 * the running one, as the home page's record button does.
 */
public class FloatingWindowManager {
    private static FloatingWindowManager instance;

    private final Context context;
    private LittleFloatingView littleView;
    private final RecordStatePresenter presenter = new RecordStatePresenter();

    private FloatingWindowManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FloatingWindowManager getInstance(Context context) {
        // one per application
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FloatingWindowManager(context);
        }
        return instance;
    }

    public boolean isShowing() {
        return littleView != null;
    }

    public void show() {
        show(false);
    }

    public void show(boolean openMenu) {
        if (littleView == null) {
            LittleFloatingView view = new LittleFloatingView(context);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleRecording();
                }
            });
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
            littleView = view;
            FloatingWindowController.getInstance(context).getWindows().add(view);
        }
        if (openMenu) {
            FloatingMenu.open();
        }
    }

    private void toggleRecording() {
        if (ScreenRecordService.getInstance(context).getState() == 0) {
            presenter.start();
        } else {
            presenter.stop();
        }
    }

    public void hide() {
        if (littleView != null) {
            FloatingWindowController.getInstance(context).getWindows().remove(littleView);
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(littleView);
            littleView = null;
        }
        FloatingMenu.close();
    }

    /** The picture preview covers the screen: the floating view goes away meanwhile. */
    public void onPreviewShown() {
        hide();
    }

    /** Command 62, sent as the preview goes, brings the floating view back. */
    public void onPreviewHidden() {
    }

    /** Forgets the view once FloatingWindowCleaner has removed every window. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.littleView = null;
        }
    }
}
