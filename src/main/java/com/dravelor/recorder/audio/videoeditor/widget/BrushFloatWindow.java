/*
 * Shows a full-screen overlay for drawing over the screen, with a toolbar (screenshot, eraser,
 * undo, color, close) and a color panel holding eight color circles and a size seek bar. show()
 * inflates and wires the views and adds the root to the WindowManager. Only if that add succeeds
 * does it prepare the shared brush tool and back-key handling; it then restores the saved size and
 * color. Brush edits go through BrushManager's current brush, while clearing uses
 * EditToolManager's current tool. close() and dismissForGuide() both remove the view and
 * unregister the overlay from MyApplication, but only close() clears the drawing and saves
 * settings.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.edit.brush.BrushTool;
import com.dravelor.recorder.audio.videoeditor.edit.brush.DoodleView;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;

import unnamed.ActivityUtils;
import unnamed.Analytics;
import unnamed.BrushManager;
import unnamed.DimensionUtils;
import unnamed.EditToolManager;
import unnamed.PreferenceUtils;

public class BrushFloatWindow implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Context context;

    private FrameLayout rootLayout;
    private RelativeLayout colorPanel;
    private View shotView;
    private View closeView;
    private View undoView;
    private View eraserView;
    private ImageView eraserIcon;
    private View colorView;
    private DoodleView doodleView;
    private CircleBrushSize brushSizeView;
    /**
     * Circle whose color the brush currently uses; selectColor compares against it to skip repeat
     * selections.
     */
    private ColorCircle selectedCircle;
    /**
     * Circle that was selected before the last change, kept so its selection mark can be turned
     * off.
     */
    private ColorCircle previousCircle;
    private ColorCircle colorCircle1;
    private ColorCircle colorCircle2;
    private ColorCircle colorCircle3;
    private ColorCircle colorCircle4;
    private ColorCircle colorCircle5;
    private ColorCircle colorCircle6;
    private ColorCircle colorCircle7;
    private ColorCircle colorCircle8;
    private SeekBar progressBar;
    private View doneView;
    private View shadowView;
    /**
     * Tracks the eraser toggle so one button can switch between enableEraser and disableEraser.
     */
    private boolean eraserMode = false;
    /**
     * Raw seek bar progress, not a pixel size; close() saves it under "PaintSizeProgress" and
     * restoreSettings feeds it back to the seek bar.
     */
    private int paintSize = 25;
    /**
     * Index 0 to 7 of the chosen circle (0 is colorCircle1); saved under "ColorCircleIndex" and
     * mapped back to a circle in restoreSettings.
     */
    private int colorIndex = 2;
    /**
     * True only while rootLayout is attached to the WindowManager; close and dismissForGuide check
     * it before removing the view.
     */
    private boolean added ;

    public BrushFloatWindow(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getWidth();
        windowManager.getDefaultDisplay().getHeight();

        // From API 26 (O) apps must use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // versions use TYPE_PHONE.
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // FLAG_NOT_FOCUSABLE is not set, so the window can take focus and receive the back key
        // handled in show().
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.x = 0;
        layoutParams.y = 0;

        // Runs before initViews, so doodleView is still null here and only the tool's strokes are
        // cleared, with no redraw.
        checkPendingClose();
    }

    /**
     * Consumes the one-shot countdown flag that dismissForGuide sets, so the next window starts
     * with an empty canvas.
     */
    private void checkPendingClose() {
        if (MyApplication.getInstance().isCountdownEnabled()) {
            MyApplication.getInstance().setCountdownEnabled(false);
            clearCanvas();
        }
    }

    public void show() {
        initViews();
        // addView can throw, for example when overlay permission is missing; the exception is
        // swallowed and added stays false, which skips the brush and key setup below.
        try {
            windowManager.addView(rootLayout, layoutParams);
            added = true;
        } catch (Exception e) {
        }

        if (added) {
            setupBrush();
            rootLayout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back closes the window unless the color panel is open
                    if (keyCode == KeyEvent.KEYCODE_BACK && colorPanel.getVisibility() == View.GONE) {
                        close();
                        return true;
                    }
                    return false;
                }
            });

            // Focus is requested after the view is laid out so the back-key listener above
            // actually receives key events.
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    rootLayout.setFocusable(true);
                    rootLayout.setFocusableInTouchMode(true);
                    rootLayout.requestFocus();
                    rootLayout.requestFocusFromTouch();
                }
            });
        }

        // Runs even when the add failed, because initViews has already created every view it
        // touches.
        restoreSettings();
    }

    private void initViews() {
        rootLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_float_brush, null);
        doodleView = (DoodleView) rootLayout.findViewById(R.id.doodleView);
        shotView = rootLayout.findViewById(R.id.shot_rl);
        eraserIcon = (ImageView) rootLayout.findViewById(R.id.eraser_iv);
        eraserView = rootLayout.findViewById(R.id.eraser_rl);
        undoView = rootLayout.findViewById(R.id.undo_rl);
        colorView = rootLayout.findViewById(R.id.color_rl);
        closeView = rootLayout.findViewById(R.id.close_rl);
        colorPanel = (RelativeLayout) rootLayout.findViewById(R.id.color_pick);
        brushSizeView = (CircleBrushSize) colorPanel.findViewById(R.id.brush_size);
        shadowView = colorPanel.findViewById(R.id.shadow_view);
        doneView = colorPanel.findViewById(R.id.done_iv);
        progressBar = (SeekBar) colorPanel.findViewById(R.id.progress);
        colorCircle1 = (ColorCircle) colorPanel.findViewById(R.id.color1);
        colorCircle2 = (ColorCircle) colorPanel.findViewById(R.id.color2);
        colorCircle3 = (ColorCircle) colorPanel.findViewById(R.id.color3);
        colorCircle4 = (ColorCircle) colorPanel.findViewById(R.id.color4);
        colorCircle5 = (ColorCircle) colorPanel.findViewById(R.id.color5);
        colorCircle6 = (ColorCircle) colorPanel.findViewById(R.id.color6);
        colorCircle7 = (ColorCircle) colorPanel.findViewById(R.id.color7);
        colorCircle8 = (ColorCircle) colorPanel.findViewById(R.id.color8);
        shotView.setOnClickListener(this);
        eraserView.setOnClickListener(this);
        undoView.setOnClickListener(this);
        colorView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        colorCircle1.setOnClickListener(this);
        colorCircle2.setOnClickListener(this);
        colorCircle3.setOnClickListener(this);
        colorCircle4.setOnClickListener(this);
        colorCircle5.setOnClickListener(this);
        colorCircle6.setOnClickListener(this);
        colorCircle7.setOnClickListener(this);
        colorCircle8.setOnClickListener(this);

        // Starts at colorCircle3 to match the default colorIndex 2; since selectColor ignores the
        // already-selected circle, restoring index 2 leaves the brush color and size preview
        // unchanged.
        selectedCircle = colorCircle3;
        previousCircle = selectedCircle;
        shadowView.setVisibility(View.VISIBLE);
    }

    private void restoreSettings() {
        // setProgress triggers onProgressChanged when the value differs from the current one,
        // which updates paintSize and the brush size.
        progressBar.setProgress(PreferenceUtils.getPreferences(context).getInt("PaintSizeProgress",25));
        colorIndex = PreferenceUtils.getPreferences(context).getInt("ColorCircleIndex",2);
        // Each stored index 0 to 7 maps to exactly one circle; selectColor then marks it and
        // pushes its color to the brush.
        ColorCircle colorCircle = null;
        if (colorIndex == 0) {
            colorCircle = colorCircle1;
        }
        if (colorIndex == 1) {
            colorCircle = colorCircle2;
        }
        if (colorIndex == 2) {
            colorCircle = colorCircle3;
        }
        if (colorIndex == 3) {
            colorCircle = colorCircle4;
        }
        if (colorIndex == 4) {
            colorCircle = colorCircle5;
        }
        if (colorIndex == 5) {
            colorCircle = colorCircle6;
        }
        if (colorIndex == 6) {
            colorCircle = colorCircle7;
        }
        if (colorIndex == 7) {
            colorCircle = colorCircle8;
        }
        selectColor(colorCircle);

    }

    /**
     * 初始化画笔
     */
    private void setupBrush() {
        // Reuses the current editing tool when one exists; the cast assumes that tool is a
        // BrushTool. Otherwise it creates a brush sized to the screen and registers it with both
        // managers, so clearCanvas and the setters reach the same object.
        doodleView.setCanDraw(true);
        Point size = ActivityUtils.getScreenSize(context);
        BrushTool brushTool = (BrushTool) EditToolManager.getInstance().getCurrentTool();
        if (brushTool == null) {
            brushTool = new BrushTool();
            BrushManager.setCurrentBrush(brushTool);
            brushTool.setWidth(size.x);
            brushTool.setHeight(size.y);
            brushTool.init();
            EditToolManager.getInstance().setBrushTool(brushTool);
        } else {
            BrushManager.setCurrentBrush(brushTool);
        }
        EditToolManager.getInstance().selectTool(brushTool);
    }

    public void close() {
        clearCanvas();
        try {
            if (added) {
                windowManager.removeViewImmediate(rootLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both values are written on every close, so the next show() restores the last color and
        // size.
        PreferenceUtils.getPreferences(context).edit().putInt("ColorCircleIndex",colorIndex).apply();
        PreferenceUtils.getPreferences(context).edit().putInt("PaintSizeProgress",paintSize).apply();

        // When the "OpenBrushView" preference is set, asks FloatingService to show the floating
        // brush menu again.
        if (PreferenceUtils.getPreferences(MyApplication.getAppContext()).getBoolean("OpenBrushView", false)) {
            FloatingService.startWithAction(context, "ACTION_SHOW_FLOAT_BRUSH_VIEW");
        }

        EditToolManager.getInstance().setBrushTool(null);
        if (EditToolManager.getInstance().getBrushTool() != null) {
            BrushManager.setCurrentBrush(EditToolManager.getInstance().getBrushTool());
        }

        added = false;
        MyApplication.getInstance().setOverlay(null);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.eraser_rl: {
                if (!eraserMode) {
                    enableEraser();
                } else {
                    disableEraser();
                }
            }
                break;
            case R.id.color_rl: {
                colorPanel.setVisibility(View.VISIBLE);
                Analytics.logEvent("Brush", "Color");
            }
                break;
            case R.id.shot_rl:
                startScreenshot();
                break;
            case R.id.undo_rl:
                undo();
                break;
            case R.id.close_rl:
                close();
                break;
            // Hiding the panel lets the back key close the window again, since the key listener
            // ignores back while the panel is visible.
            case R.id.done_iv:
                colorPanel.setVisibility(View.GONE);
                break;
            case R.id.color1:{
                colorIndex = 0;
                selectColor(colorCircle1);
            }
            break;
            case R.id.color2:{
                colorIndex = 1;
                selectColor(colorCircle2);
            }
            break;
            case R.id.color3:{
                colorIndex = 2;
                selectColor(colorCircle3);
            }
            break;
            case R.id.color4:{
                colorIndex = 3;
                selectColor(colorCircle4);
            }
            break;
            case R.id.color5:{
                colorIndex = 4;
                selectColor(colorCircle5);
            }
            break;
            case R.id.color6:{
                colorIndex = 5;
                selectColor(colorCircle6);
            }
            break;
            case R.id.color7:{
                colorIndex = 6;
                selectColor(colorCircle7);
            }
            break;
            case R.id.color8:{
                colorIndex = 7;
                selectColor(colorCircle8);
            }
            break;
        }
    }

    private void startScreenshot() {
        FloatingService.startWithAction(context, "ACTION_START_SHOT_FROM_NOTIFICATION");
        Analytics.logEvent("Brush", "ScreenShot");
    }

    /**
     * Returns at once once the quick-record guide has been shown. Otherwise it removes the overlay
     * without clearing the drawing and sets the countdown flag, so the next BrushFloatWindow
     * clears the canvas in its constructor.
     */
    public void dismissForGuide() {
        if (PreferenceUtils.getPreferences(MyApplication.getAppContext()).getBoolean("HaveShowQuickRecordGuide",false)) {
            return;
        }
        try {
            if (added) {
                windowManager.removeViewImmediate(rootLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        added = false;
        MyApplication.getInstance().setCountdownEnabled(true);
        MyApplication.getInstance().setOverlay(null);
    }

    /**
     * Returns true when a current brush exists and its color is not Color.WHITE; in every case it
     * only invalidates the doodle view.
     */
    public boolean undo() {
        boolean success = false;
        BrushTool brushTool = BrushManager.getCurrentBrush();
        if (brushTool != null && brushTool.getColor() != Color.WHITE) {
            success = true;
        }
        refreshCanvas();
        return success;
    }

    /**
     * This and the two setters below return false and change nothing when BrushManager has no
     * current brush.
     */
    public boolean setBrushColor(int color) {
        BrushTool brushTool = BrushManager.getCurrentBrush();
        if (brushTool != null) {
            brushTool.setColor(color);
            return true;
        }
        return false;
    }

    public boolean setBrushSize(float radius) {
        BrushTool brushTool = BrushManager.getCurrentBrush();
        if (brushTool != null) {
            brushTool.setSize(radius);
            return true;
        }
        return false;
    }

    public boolean setEraserMode(boolean enable) {
        BrushTool brushTool = BrushManager.getCurrentBrush();
        if (brushTool != null) {
            brushTool.setEraser(enable);
            return true;
        }
        return false;
    }

    /**
     * Also called from the constructor before views exist; refreshCanvas tolerates the null
     * doodleView.
     */
    public void clearCanvas() {
        BrushTool brushTool = (BrushTool) EditToolManager.getInstance().getCurrentTool();
        if (brushTool != null) {
            brushTool.clear();
        }
        refreshCanvas();
    }

    private void refreshCanvas() {
        if (doodleView != null) {
            doodleView.invalidate();
        }
    }

    private void disableEraser() {
        // Guards calls made before initViews; the tint shows the state, yellow when on and white
        // when off.
        if (eraserIcon == null) {
            return;
        }
        eraserMode = false;
        eraserIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_white));
        setEraserMode(false);
    }

    private void enableEraser() {
        if (eraserIcon == null) {
            return;
        }
        eraserMode = true;
        eraserIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_FBFD0A));
        setEraserMode(true);
    }

    /**
     * Does nothing for the already-selected circle; otherwise it moves the selection mark and
     * applies the new color to both the size preview and the brush. The argument must not be null.
     */
    private void selectColor(ColorCircle circle) {
        if (selectedCircle == circle) {
            return;
        }
        previousCircle = selectedCircle;
        selectedCircle = circle;
        previousCircle.setIsSelected(false);
        selectedCircle.setIsSelected(true);
        brushSizeView.setInternalColor(selectedCircle.getColor());
        setBrushColor(selectedCircle.getColor());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (brushSizeView == null) {
            return;
        }
        // paintSize keeps the raw progress; the brush size comes from the preview's computed size
        // passed through DimensionUtils.convert.
        paintSize = progress;
        brushSizeView.setCurrentProgress(progress);
        setBrushSize(DimensionUtils.convert(context, (int) brushSizeView.getCurrentSize()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (brushSizeView == null) {
            return;
        }
        // The size preview is visible only while the user drags the seek bar and is hidden again
        // in onStopTrackingTouch.
        brushSizeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (brushSizeView == null) {
            return;
        }
        brushSizeView.setVisibility(View.GONE);
    }
}
