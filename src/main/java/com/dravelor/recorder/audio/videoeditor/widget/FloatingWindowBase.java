package com.dravelor.recorder.audio.videoeditor.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import unnamed.ActivityUtils;

/**
 * The floating record button (a BaseFloatView) with its menus, plus the separate floating
 * screenshot button. A tap on the record button opens the menu for the edge it rests at (left,
 * right, top or bottom menu) over a dimmed background; a tap on the background or the button
 * closes it. At rest the button docks, then minimizes into its edge after a while. The subclass
 * makes the views and animates them through the hooks below.
 */
public abstract class FloatingWindowBase extends BaseFloatView {
    static final long MINIMIZE_DELAY_MS = 5000;
    static final long MENU_COLLAPSE_MS = 150;
    private static final int MENU_ITEMS = 7;

    /** Set once the subclass has released its views; the window must then be built anew. */
    protected boolean destroyed;
    /** Where each menu item starts when the menu expands (and ends when it collapses). */
    protected float[] topOffsetX = new float[MENU_ITEMS];
    protected float[] topOffsetY = new float[MENU_ITEMS];
    protected float[] bottomOffsetX = new float[MENU_ITEMS];
    protected float[] bottomOffsetY = new float[MENU_ITEMS];
    protected float[] leftOffsetX = new float[MENU_ITEMS];
    protected float[] leftOffsetY = new float[MENU_ITEMS];
    protected float[] rightOffsetX = new float[MENU_ITEMS];
    protected float[] rightOffsetY = new float[MENU_ITEMS];

    private final Point createdScreen;
    private View logoView;
    private View[] menuViews;
    private View backgroundView;
    private View openMenu;
    private boolean backgroundShowing;
    private boolean recording;
    private FrameLayout screenshotWindow;
    private WindowManager.LayoutParams screenshotParams;
    private boolean screenshotShowing;

    private final Runnable minimize = new Runnable() {
        @Override
        public void run() {
            if (isDocked()) {
                setMinimized(true);
            }
        }
    };

    public FloatingWindowBase(Context context) {
        super(context);
        createdScreen = ActivityUtils.getScreenSize(context);
        float step = ActivityUtils.dpToPx(context, 48.0F);
        for (int i = 0; i < MENU_ITEMS; i++) {
            // Items 0-3 (idle buttons) and 4-6 (recording buttons) each sit in a row after the
            // logo; they slide in from the logo.
            float distance = (i < 4 ? i + 1 : i - 3) * step;
            leftOffsetX[i] = -distance;
            rightOffsetX[i] = distance;
            topOffsetY[i] = -distance;
            bottomOffsetY[i] = distance;
        }
    }

    protected abstract View createTopMenuView(LayoutInflater inflater, View.OnTouchListener onTouchListener);

    protected abstract View createBottomMenuView(LayoutInflater inflater, View.OnTouchListener onTouchListener);

    protected abstract View createLeftMenuView(LayoutInflater inflater, View.OnTouchListener onTouchListener);

    protected abstract View createRightMenuView(LayoutInflater inflater, View.OnTouchListener onTouchListener);

    protected abstract View createScreenshotMenuView(LayoutInflater inflater, View.OnTouchListener onTouchListener);

    protected abstract View createLogoView(LayoutInflater inflater);

    protected abstract View createBackgroundView(LayoutInflater inflater);

    /** Back to the normal pose at the given edge (undoes dock and minimize). */
    protected abstract void resetMenuState(int edge, View view);

    protected abstract void resetMenuTranslation(int edge, View view);

    /** While dragging (dragging true): how close the button is to the delete target. */
    protected abstract void onSlideProgress(View view, boolean dragging, boolean overDelete, float progress);

    public abstract void onDockLeft(View view);

    public abstract void onDockRight(View view);

    protected abstract void onDockTop(View view);

    protected abstract void onDockBottom(View view);

    protected abstract void onMinimizeLeft(View view);

    protected abstract void onMinimizeRight(View view);

    protected abstract void onMinimizeFade(View view);

    protected abstract void onMinimizeBottom(View view);

    protected abstract void onRestoreLeft(View view);

    protected abstract void onRestoreRight(View view);

    protected abstract void onRestoreFade(View view);

    protected abstract void onRestoreBottom(View view);

    /** Expands the top menu (button at the top edge). */
    protected abstract void onReleaseView(View view);

    /** Expands the bottom menu (button at the bottom edge). */
    protected abstract void showTopMenu(View view);

    public abstract void showLeftMenu(View view);

    public abstract void showRightMenu(View view);

    protected abstract void hideTopAndBottom(View view);

    public abstract void hideLeftAndRight(View view);

    /** The record button's window is going away. */
    protected abstract void onReleaseViewCleanup();

    /** The screenshot button was tapped: both buttons leave the screen before the capture. */
    public void onScreenshotStart() {
        hideScreenShotView();
        hideRecordView();
    }

    @Override
    protected View createMenuView(LayoutInflater inflater, View.OnTouchListener onTouchListener) {
        logoView = createLogoView(inflater);
        logoView.setOnTouchListener(onTouchListener);
        menuViews = new View[]{createLeftMenuView(inflater, onTouchListener),
                createRightMenuView(inflater, onTouchListener),
                createTopMenuView(inflater, onTouchListener),
                createBottomMenuView(inflater, onTouchListener)};
        backgroundView = createBackgroundView(inflater);
        backgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMenuVisible(false);
            }
        });
        return logoView;
    }

    @Override
    protected void resetViewState(int edge, View view) {
        resetMenuState(edge, view);
    }

    @Override
    protected void animateLeft(View view) {
        onDockLeft(view);
    }

    @Override
    protected void animateRight(View view) {
        onDockRight(view);
    }

    @Override
    protected void fadeView(View view) {
        onDockTop(view);
    }

    @Override
    protected void animateDown(View view) {
        onDockBottom(view);
    }

    @Override
    protected void hideOnHostChange() {
        onReleaseViewCleanup();
    }

    /** A tap on the record button opens its menu, or closes the open one. */
    @Override
    public void showBrushWindow() {
        if (openMenu != null) {
            setMenuVisible(false);
        } else {
            openOptions();
        }
    }

    @Override
    void onDragStart() {
        handler.removeCallbacks(minimize);
        if (openMenu != null) {
            closeMenuNow();
        }
        super.onDragStart();
    }

    @Override
    void onDragMove(View view) {
        onSlideProgress(view, true, isOverDelete(), deleteProximity());
    }

    @Override
    void onDragEnd(View view) {
        onSlideProgress(view, false, false, 0F);
    }

    @Override
    void onDeleted() {
        closeWindow();
    }

    @Override
    void onDocked() {
        super.onDocked();
        handler.removeCallbacks(minimize);
        handler.postDelayed(minimize, MINIMIZE_DELAY_MS);
    }

    public void showRecordView() {
        show();
        handler.postDelayed(minimize, MINIMIZE_DELAY_MS);
    }

    public void hideRecordView() {
        closeMenuNow();
        hide();
    }

    public boolean isRecordViewShowing() {
        return isShowing();
    }

    /** Closes the record button, e.g. once the recording screen has been started. */
    public void closeWindow() {
        hideRecordView();
    }

    /** The window was released, or the screen size changed since it was made. */
    public boolean needsRebuild() {
        return destroyed || !createdScreen.equals(ActivityUtils.getScreenSize(getContext()));
    }

    /** True while the record button rests at its edge with no menu open. */
    public boolean isDocked() {
        return isShowing() && atRest && openMenu == null;
    }

    /** A start or end of recording wakes the resting button up; it minimizes again later. */
    public void setRecording(boolean recording) {
        if (this.recording == recording) {
            return;
        }
        this.recording = recording;
        if (isDocked() && logoView != null) {
            handler.removeCallbacks(minimize);
            resetMenuState(dockPosition, logoView);
            handler.postDelayed(minimize, MINIMIZE_DELAY_MS);
        }
    }

    /** Minimizes the button into its edge, or brings it back to its normal pose. */
    public void setMinimized(boolean minimized) {
        if (logoView == null) {
            return;
        }
        if (!minimized) {
            resetMenuState(dockPosition, logoView);
            return;
        }
        switch (dockPosition) {
            case EDGE_LEFT:
                onMinimizeLeft(logoView);
                break;
            case EDGE_RIGHT:
                onMinimizeRight(logoView);
                break;
            case EDGE_TOP:
                onMinimizeFade(logoView);
                break;
            default:
                onMinimizeBottom(logoView);
                break;
        }
    }

    /** Opens the menu for the edge the button rests at. */
    public void openOptions() {
        if (!isShowing() || openMenu != null || menuViews == null) {
            return;
        }
        handler.removeCallbacks(minimize);
        resetMenuState(dockPosition, logoView);
        showBackground();
        openMenu = menuViews[dockPosition];
        resetMenuTranslation(dockPosition, openMenu);
        removeView(logoView);
        addView(openMenu);
        switch (dockPosition) {
            case EDGE_LEFT:
                showLeftMenu(openMenu);
                break;
            case EDGE_RIGHT:
                showRightMenu(openMenu);
                break;
            case EDGE_TOP:
                onReleaseView(openMenu);
                break;
            default:
                showTopMenu(openMenu);
                break;
        }
    }

    /** false collapses the open menu, and the button goes back to its edge. */
    public void setMenuVisible(boolean visible) {
        if (visible) {
            openOptions();
            return;
        }
        if (openMenu == null) {
            return;
        }
        final View menu = openMenu;
        if (dockPosition == EDGE_LEFT || dockPosition == EDGE_RIGHT) {
            hideLeftAndRight(menu);
        } else {
            hideTopAndBottom(menu);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (openMenu == menu) {
                    closeMenuNow();
                    restorePose();
                    handler.postDelayed(minimize, MINIMIZE_DELAY_MS);
                }
            }
        }, MENU_COLLAPSE_MS);
    }

    public void hideMenus() {
        setMenuVisible(false);
    }

    private void restorePose() {
        switch (dockPosition) {
            case EDGE_LEFT:
                onRestoreLeft(logoView);
                break;
            case EDGE_RIGHT:
                onRestoreRight(logoView);
                break;
            case EDGE_TOP:
                onRestoreFade(logoView);
                break;
            default:
                onRestoreBottom(logoView);
                break;
        }
    }

    /** Swaps the open menu back for the button at once. */
    private void closeMenuNow() {
        if (openMenu != null) {
            removeView(openMenu);
            addView(logoView);
            openMenu = null;
        }
        if (backgroundShowing) {
            windowManager.removeViewImmediate(backgroundView);
            backgroundShowing = false;
        }
    }

    /** The dimmed background goes under the button: the button's window is added again on top. */
    private void showBackground() {
        WindowManager.LayoutParams bgParams = overlayParams();
        bgParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        bgParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowManager.removeViewImmediate(this);
        windowManager.addView(backgroundView, bgParams);
        windowManager.addView(this, params);
        backgroundShowing = true;
    }

    public boolean isScreenShotViewShowing() {
        return screenshotShowing;
    }

    /**
     * Shows the screenshot button at its kept place: "hintLocationForScreenShot" 0 the right
     * edge, 1 the left; "locationYForScreenShot" its height.
     */
    public void showScreenShotView() {
        if (screenshotShowing) {
            return;
        }
        if (screenshotWindow == null) {
            screenshotWindow = new FrameLayout(getContext());
            screenshotWindow.addView(createScreenshotMenuView(LayoutInflater.from(getContext()), new ScreenshotTouch()));
            screenshotParams = overlayParams();
        }
        Point screen = ActivityUtils.getScreenSize(getContext());
        screenshotParams.gravity = Gravity.TOP | (readInt("hintLocationForScreenShot", 0) == 1 ? Gravity.START : Gravity.END);
        screenshotParams.x = 0;
        screenshotParams.y = readInt("locationYForScreenShot", screen.y / 2);
        windowManager.addView(screenshotWindow, screenshotParams);
        screenshotShowing = true;
    }

    public void hideScreenShotView() {
        if (screenshotShowing) {
            windowManager.removeViewImmediate(screenshotWindow);
            screenshotShowing = false;
        }
    }

    /** Drags the screenshot button up and down its edge, or across to the other edge; a tap shoots. */
    private class ScreenshotTouch implements View.OnTouchListener {
        private float downX;
        private float downY;
        private int startY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startY = screenshotParams.y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dy = event.getRawY() - downY;
                    if (!dragging && Math.abs(dy) < touchSlop && Math.abs(event.getRawX() - downX) < touchSlop) {
                        return true;
                    }
                    dragging = true;
                    screenshotParams.y = startY + (int) dy;
                    windowManager.updateViewLayout(screenshotWindow, screenshotParams);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        onScreenshotStart();
                        return true;
                    }
                    Point screen = ActivityUtils.getScreenSize(getContext());
                    int hint = event.getRawX() < screen.x / 2f ? 1 : 0;
                    screenshotParams.gravity = Gravity.TOP | (hint == 1 ? Gravity.START : Gravity.END);
                    windowManager.updateViewLayout(screenshotWindow, screenshotParams);
                    saveInt("hintLocationForScreenShot", hint);
                    saveInt("locationYForScreenShot", screenshotParams.y);
                    return true;
                default:
                    return false;
            }
        }
    }
}
