/*
 * Provides the GIF range picker: a range seek bar to choose the clip, and preview and convert
 * buttons that forward to a GifConvertOperation listener. Range values are in the same units as
 * the 20 * 1000 cap that setVideoInfo applies when the video is longer. User moves of a cursor
 * seek the listener to that cursor and recompute rangeChanged, which records whether the selection
 * differs from the default span of 0 to the effective maximum. Every cursor change restyles the
 * convert button by whether the span is within the 200-step limit. Floating guides show a
 * length-limit tip and, on the first touch, a precise-cut tip, each depending on a setting in
 * AppSettings.
 */
package com.dravelor.recorder.screen.recorder.main.videos.gifconvert;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.guide.FloatingGuide;
import com.dravelor.recorder.screen.recorder.main.recorder.floatingwindow.DimensionUtils;
import com.dravelor.recorder.screen.recorder.main.videos.edit.EditAnalytics;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.RangeSeekBar;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.RangeSeekBarContainer;
import com.dravelor.recorder.screen.recorder.config.AppSettings;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;

public class GifConvertView extends FrameLayout implements View.OnClickListener,
        RangeSeekBar.OnRangeChangeListener {

    private RangeSeekBar rangeSeekBar;
    private RangeSeekBarContainer rangeContainer;
    private TextView previewButton;
    private TextView convertButton;
    private View infoBar;
    private TextView centerText;

    /**
     * True once the selection differs from the default span; canConvert needs it together with the
     * length limit.
     */
    private boolean rangeChanged;
    private long videoDuration;
    private int maxConvertLength;
    public GifConvertOperation operationListener;

    /**
     * Cleared on the first touch whether or not the tip is then shown, so the precise-cut tip
     * appears at most once per view.
     */
    private boolean preciseTipPending = true;

    /**
     * The one-argument and two-argument constructors delegate here, so initViews runs once for
     * each way the view is created.
     */
    public GifConvertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public GifConvertView(Context context) {
        this(context, null);
    }

    public GifConvertView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews(Context context) {
        inflate(context, R.id.scrollIndicatorDown, this);
        rangeContainer = (RangeSeekBarContainer) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.gif_range_seek_bar_container);
        rangeContainer.setRangeSeekBarContainerListener(new RangeSeekBarContainer.OnContainerListener() {
            @Override
            public void onDragStateChanged(boolean isDragging) {
                EditAnalytics.reportCursorDrag();
            }

            @Override
            public void onCursorChanged(boolean isLeft, int value) {
                if (isLeft) {
                    rangeChanged = value != 0 || rangeSeekBar.getRightCursorValue() != getMaxConvertLength();
                } else {
                    rangeChanged = rangeSeekBar.getLeftCursorValue() != 0 || value != getMaxConvertLength();
                }
            }
        });
        rangeSeekBar = (RangeSeekBar) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.gif_convert_range_seek_bar);
        rangeSeekBar.setMaskMode(1);
        rangeSeekBar.setOnRangeChangeListener(this);
        rangeSeekBar.setInteraction(new RangeSeekBar.OnInteractionListener() {
            @Override
            public void onInteraction() {
                EditAnalytics.reportCursorTouch();
                showPreciseTipOnce();
            }
        });
        infoBar = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.gif_convert_seekbar_infobar);
        centerText = (TextView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.rangebar_container_centertext);
        previewButton = (TextView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.gif_convert_preview_btn);
        previewButton.setOnClickListener(this);
        convertButton = (TextView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.gif_convert_btn);
        convertButton.setOnClickListener(this);
    }

    public void setMax(int max) {
        rangeSeekBar.setMax(max);
    }

    private int getMax() {
        return rangeSeekBar.getMax();
    }

    public void setThumbnail(Bitmap thumb) {
        rangeSeekBar.setThumbnail(thumb);
    }

    public void resetRange() {
        rangeSeekBar.reset();
    }

    /**
     * Must run after setMax so that getMaxConvertLength and the initial range use the bar's real
     * maximum.
     */
    public void setVideoInfo(long duration) {
        videoDuration = duration;
        setMaxConvertLength(20 * 1000);
    }

    private void setMaxConvertLength(int max) {
        maxConvertLength = max;
        // Only videos longer than the cap get their selection narrowed to 0 to cap; shorter videos
        // keep the bar's default range.
        if (videoDuration > max) {
            rangeSeekBar.setRange(0, maxConvertLength);
            rangeSeekBar.postInvalidate();
            if (AppSettings.isLimitTipEnabled()) {
                showLimitTip();
            }
        }
    }

    private int getMaxConvertLength() {
        // Bounded by the bar's maximum. A 12000 maximum with the 20000 cap gives 12000, so
        // selecting all of a short video still counts as unchanged.
        return Math.min(maxConvertLength, getMax());
    }

    public Pair<Long, Long> getRange() {
        long leftCursorValue = rangeSeekBar.getLeftCursorValue();
        long rightCursorValue = rangeSeekBar.getRightCursorValue();
        return new Pair<Long, Long>(leftCursorValue,
                rightCursorValue);
    }

    public void showLimitTip() {
        Point position = DimensionUtils.getViewPosition(rangeSeekBar);
        // Keeps the bar's on-screen vertical position but moves the tip horizontally to the left
        // cursor.
        position.x = rangeSeekBar.getLeftCursorX();
        FloatingGuide floatingGuide = new FloatingGuide(getContext());
        floatingGuide.addGuideItem(new FloatingGuide.GuideItem.GuideItemBuilder()
                .setText(getContext().getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_gif_limit_lenght))
                .setGravity(Gravity.BOTTOM)
                .setPosition(position)
                .setAnchorView(rangeSeekBar)
                .build());
        floatingGuide.show();
    }

    private void showPreciseTipOnce() {
        if (preciseTipPending) {
            preciseTipPending = false;
            if (AppSettings.isPreciseTipEnabled()) {
                showPreciseTip();
            }
        }
    }

    private void showPreciseTip() {
        FloatingGuide floatingGuide = new FloatingGuide(getContext());
        floatingGuide.addGuideItem(new FloatingGuide.GuideItem.GuideItemBuilder()
                .setText(getContext().getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_precise_cut_tip))
                .setGravity(Gravity.BOTTOM)
                .setAnchorView(rangeContainer.findViewById(com.dravelor.recorder.audio.videoeditor.R.id.rangebar_container_lefttext))
                .build());
        floatingGuide.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.dravelor.recorder.audio.videoeditor.R.id.gif_convert_btn) {
            // An over-limit span is not passed to the listener; a toast is shown, and the attempt
            // is still reported with false.
            if (isWithinLimit()) {
                if (operationListener != null) {
                    operationListener.onConvertClick();
                }
                reportSaveGif(true);
            } else {
                ToastUtils.showToast(com.dravelor.recorder.audio.videoeditor.R.string.durec_gif_lenght_exceed);
                reportSaveGif(false);
            }
        } else if (id == com.dravelor.recorder.audio.videoeditor.R.id.gif_convert_preview_btn) {
            if (operationListener != null) {
                operationListener.onPreviewClick();
            }
        }
    }

    public boolean canConvert() {
        return isWithinLimit() && rangeChanged;
    }

    public void setPreviewBtnEnabled(boolean enabled) {
        previewButton.setEnabled(enabled);
    }

    public interface GifConvertOperation {
        void onConvertClick();

        void onPreviewClick();

        void onSeek(int pos);
    }

    @Override
    public void onLeftCursorChanged(RangeSeekBar seekBar, long value, boolean fromUser) {
        // Programmatic moves neither seek nor change rangeChanged, but they still restyle the
        // convert button below.
        if (fromUser) {
            if (operationListener != null) {
                operationListener.onSeek((int) value);
            }
            // Reads both cursors from the bar instead of using value, giving the same result as
            // onCursorChanged.
            rangeChanged = rangeSeekBar.getLeftCursorValue() != 0 ||
                    rangeSeekBar.getRightCursorValue() != getMaxConvertLength();
        }
        updateConvertButton();
    }

    @Override
    public void onRightCursorChanged(RangeSeekBar seekBar, long value, boolean fromUser) {
        if (fromUser) {
            if (operationListener != null) {
                operationListener.onSeek((int) value);
            }
            rangeChanged = rangeSeekBar.getLeftCursorValue() != 0 ||
                    rangeSeekBar.getRightCursorValue() != getMaxConvertLength();
        }
        updateConvertButton();
    }

    private boolean isWithinLimit() {
        // Each cursor is truncated by integer division before subtracting. For example, left 50
        // and right 20099 give 0 and 200, which is within the limit; right 20100 gives 201, which
        // is over.
        return rangeSeekBar.getRightCursorValue() / 100 -
                rangeSeekBar.getLeftCursorValue() / 100 <= 200;
    }

    private void updateConvertButton() {
        // The first branch styles the button and the center text for a span within the limit, the
        // second for one over it.
        if (isWithinLimit()) {
            convertButton.setBackgroundResource(R.style.Widget_AppCompat_Button_Borderless);
            convertButton.setTextColor(getResources().getColorStateList(appstacks.message.R.drawable.msc_ic_empty));
            centerText.setTextColor(0xff1bdd88);
        } else {
            convertButton.setBackgroundResource(R.style.Widget_AppCompat_ActionMode);
            convertButton.setTextColor(getResources().getColor(appstacks.message.R.drawable.msc_ic_toolbar_delete_all));
            centerText.setTextColor(0xffee2a27);
        }
    }

    public void setGifConvertOperation(GifConvertOperation operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * The flag is sent as the string "true" or "false".
     */
    private void reportSaveGif(boolean isInLimitDuration) {
	    EventReporter.reportEvent("trim_details", "save_gif", String.valueOf(isInLimitDuration));
    }
}
