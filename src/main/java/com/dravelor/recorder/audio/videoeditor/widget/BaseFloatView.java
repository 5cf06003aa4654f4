package com.dravelor.recorder.audio.videoeditor.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dravelor.recorder.audio.videoeditor.application.MyApplication;

import unnamed.ActivityUtils;
import unnamed.PreferenceUtils;

/**
 * A floating button over other apps. It can be dragged anywhere; released, it docks at the
 * nearest screen edge (0 left, 1 right, 2 top, 3 bottom) and, after a moment at rest, plays the
 * subclass's edge animation. While it is dragged a delete target shows at the bottom: dropped
 * there, the button closes. A tap calls showBrushWindow. Its place is kept between shows.
 */
public abstract class BaseFloatView extends FrameLayout {
    static final int EDGE_LEFT = 0;
    static final int EDGE_RIGHT = 1;
    static final int EDGE_TOP = 2;
    static final int EDGE_BOTTOM = 3;
    static final long EDGE_ANIMATION_DELAY_MS = 2000;

    /** Set by a subclass when its host went away while it showed. */
    protected boolean hiddenByHost;

    final WindowManager windowManager;
    final WindowManager.LayoutParams params;
    final Handler handler = new Handler(Looper.getMainLooper());
    final int touchSlop;
    private final String key;
    /** The edge the button rests at: EDGE_LEFT, EDGE_RIGHT, EDGE_TOP or EDGE_BOTTOM. */
    protected int dockPosition;
    View contentView;
    private View deleteView;
    private boolean deleteShowing;
    private boolean showing;
    boolean atRest;

    private final Runnable edgeAnimation = new Runnable() {
        @Override
        public void run() {
            if (showing && atRest) {
                playEdgeAnimation();
            }
        }
    };

    public BaseFloatView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        key = getClass().getSimpleName();
        params = overlayParams();
    }

    /** The bubble's own view; touches on it must go to the given listener to drag it. */
    protected abstract View createMenuView(LayoutInflater inflater, View.OnTouchListener onTouchListener);

    /** The drop target that closes the button. */
    protected abstract View createDeleteView(LayoutInflater inflater);

    /** Puts the view back in its normal pose before it is moved from the given edge. */
    protected abstract void resetViewState(int alignEdge, View contentView);

    protected abstract void animateLeft(View contentView);

    protected abstract void animateRight(View contentView);

    /** The top edge's animation. */
    protected abstract void fadeView(View contentView);

    protected abstract void animateDown(View contentView);

    /** Called while the button is being hidden. */
    protected abstract void hideOnHostChange();

    /** A tap on the button. */
    public void showBrushWindow() {
    }

    static WindowManager.LayoutParams overlayParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.TOP | Gravity.START;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    public static void saveInt(String key, int value) {
        PreferenceUtils.getPreferences(MyApplication.getAppContext()).edit().putInt(key, value).apply();
    }

    static int readInt(String key, int defValue) {
        return PreferenceUtils.getPreferences(MyApplication.getAppContext()).getInt(key, defValue);
    }

    public boolean isShowing() {
        return showing;
    }

    /** Adds the button at its last place. */
    public void show() {
        if (showing) {
            return;
        }
        hiddenByHost = false;
        if (contentView == null) {
            contentView = createMenuView(LayoutInflater.from(getContext()), new DragListener());
            addView(contentView);
        }
        Point screen = ActivityUtils.getScreenSize(getContext());
        dockPosition = readInt(key + "Edge", EDGE_RIGHT);
        params.x = readInt(key + "X", screen.x - ActivityUtils.dpToPx(getContext(), 56.0F));
        params.y = readInt(key + "Y", screen.y / 3);
        windowManager.addView(this, params);
        showing = true;
        atRest = true;
        handler.postDelayed(edgeAnimation, EDGE_ANIMATION_DELAY_MS);
    }

    public void hide() {
        handler.removeCallbacksAndMessages(null);
        if (!showing) {
            return;
        }
        hideOnHostChange();
        hideDeleteView();
        windowManager.removeViewImmediate(this);
        showing = false;
    }

    void playEdgeAnimation() {
        switch (dockPosition) {
            case EDGE_LEFT:
                animateLeft(contentView);
                break;
            case EDGE_RIGHT:
                animateRight(contentView);
                break;
            case EDGE_TOP:
                fadeView(contentView);
                break;
            default:
                animateDown(contentView);
                break;
        }
    }

    /** Drag started: wake the button up. */
    void onDragStart() {
        resetViewState(dockPosition, contentView);
    }

    /** Tap without a drag. */
    void onTap() {
        showBrushWindow();
    }

    /** The button was dropped on the delete target. */
    void onDeleted() {
        hide();
    }

    /** The button came to rest at dockPosition. */
    void onDocked() {
        handler.postDelayed(edgeAnimation, EDGE_ANIMATION_DELAY_MS);
    }

    /** How far the drag is from the delete target: 1 on it, 0 a screen's height away. */
    float deleteProximity() {
        Point screen = ActivityUtils.getScreenSize(getContext());
        float dx = params.x + getWidth() / 2f - screen.x / 2f;
        float dy = params.y + getHeight() / 2f - screen.y;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        return Math.max(0F, 1F - distance / screen.y);
    }

    boolean isOverDelete() {
        Point screen = ActivityUtils.getScreenSize(getContext());
        float dx = params.x + getWidth() / 2f - screen.x / 2f;
        float dy = params.y + getHeight() / 2f - screen.y;
        return Math.sqrt(dx * dx + dy * dy) < ActivityUtils.dpToPx(getContext(), 96.0F);
    }

    /** Moves to the nearest edge and keeps the place. */
    void dock() {
        Point screen = ActivityUtils.getScreenSize(getContext());
        int width = getWidth();
        int height = getHeight();
        int left = params.x;
        int right = screen.x - (params.x + width);
        int top = params.y;
        int bottom = screen.y - (params.y + height);
        int min = Math.min(Math.min(left, right), Math.min(top, bottom));
        if (min == left) {
            dockPosition = EDGE_LEFT;
            params.x = 0;
        } else if (min == right) {
            dockPosition = EDGE_RIGHT;
            params.x = screen.x - width;
        } else if (min == top) {
            dockPosition = EDGE_TOP;
            params.y = 0;
        } else {
            dockPosition = EDGE_BOTTOM;
            params.y = screen.y - height;
        }
        windowManager.updateViewLayout(this, params);
        saveInt(key + "X", params.x);
        saveInt(key + "Y", params.y);
        saveInt(key + "Edge", dockPosition);
    }

    private void showDeleteView() {
        if (deleteShowing) {
            return;
        }
        if (deleteView == null) {
            deleteView = createDeleteView(LayoutInflater.from(getContext()));
        }
        WindowManager.LayoutParams deleteParams = overlayParams();
        deleteParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        deleteParams.y = ActivityUtils.dpToPx(getContext(), 48.0F);
        windowManager.addView(deleteView, deleteParams);
        deleteShowing = true;
    }

    void hideDeleteView() {
        if (deleteShowing) {
            windowManager.removeViewImmediate(deleteView);
            deleteShowing = false;
        }
    }

    /** Moves the window with the finger; tells a tap from a drag. */
    class DragListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    handler.removeCallbacks(edgeAnimation);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = params.x;
                    startY = params.y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        return true;
                    }
                    if (!dragging) {
                        dragging = true;
                        atRest = false;
                        onDragStart();
                        showDeleteView();
                    }
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    windowManager.updateViewLayout(BaseFloatView.this, params);
                    onDragMove(v);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!dragging) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            onTap();
                        }
                        handler.postDelayed(edgeAnimation, EDGE_ANIMATION_DELAY_MS);
                        return true;
                    }
                    dragging = false;
                    boolean delete = isOverDelete();
                    hideDeleteView();
                    onDragEnd(v);
                    if (delete) {
                        onDeleted();
                    } else {
                        dock();
                        atRest = true;
                        onDocked();
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    /** The finger moved the button. */
    void onDragMove(View view) {
    }

    /** The finger let go of the button. */
    void onDragEnd(View view) {
    }
}
