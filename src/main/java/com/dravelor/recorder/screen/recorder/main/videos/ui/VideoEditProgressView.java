/*
 * Shows an overlay that reports a task's progress through a circular progress view, a text line
 * and a cancel button. Callers may drive it from any thread: show, hide, setProgress and
 * setProgressText all go through postToMainThread, which runs the change at once on the main
 * thread and otherwise posts it to this view. Each time the overlay becomes visible, progress goes
 * back to 0 and cancel is enabled again. show first arranges a one-time resize that keeps the
 * overlay clear of a translucent navigation bar.
 */
package com.dravelor.recorder.screen.recorder.main.videos.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.videos.edit.ui.CircleProgressView;
import com.dravelor.recorder.screen.recorder.utils.ScreenUtils;

public class VideoEditProgressView extends FrameLayout {
    private CircleProgressView progressView;
    private View cancelButton;
    private TextView progressText;
    private OnClickListener cancelClickListener;
    /**
     * Kept for the screen measurements and the Activity check in adjustForSystemBars.
     */
    private Context context;

    public VideoEditProgressView(Context context) {
        this(context, null);
    }

    public VideoEditProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditProgressView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        // The inflated layout must contain all three ids, because cancelButton is used as soon as
        // the lookups finish.
        inflate(context, R.layout.durec_share_cutting_layout, this);
        cancelButton = findViewById(R.id.share_cutting_cancel);
        progressView = (CircleProgressView) findViewById(R.id.share_cutting_progress);
        progressText = (TextView) findViewById(R.id.cutting_progress_text);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
                // Disabling after forwarding means a second tap, or a performCancel call, is not
                // forwarded until setVisibility(VISIBLE) enables the button again.
                cancelButton.setEnabled(false);
            }
        });

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only showing resets state, so a hidden overlay keeps its last progress, but the next
        // show always starts at 0.
        if (visibility == View.VISIBLE) {
            progressView.setProgress(0);
            cancelButton.setEnabled(true);
        }
    }

    public void setProgressText(final int textRes) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(textRes);
            }
        });
    }

    public void setProgress(final int progress) {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                progressView.setProgress(progress);
            }
        });
    }

    public void show() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The resize listener is registered before the visibility change, so it is already
                // in place for the layout pass that becoming visible brings.
                adjustForSystemBars();
                setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Does nothing unless the context is an Activity whose navigation bar is translucent. The
     * screen size is captured now and compared with the view's size after the next layout.
     */
    private void adjustForSystemBars() {
        int height = ScreenUtils.getScreenHeight(context);
        int width = ScreenUtils.getScreenWidth(context);
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity == null) {
            return;
        }
        boolean isTranslucent = ScreenUtils.isNavigationBarTranslucent(activity);
        if (isTranslucent) {
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing itself first makes the check run once per show; each show
                            // with a translucent bar registers a new listener.
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Keep clear of the navigation bar when the view does not match the screen size
                            if (height != getHeight() || width != getWidth()) {
                                // For example, in portrait with a view shorter than the screen and
                                // a bar size whose y is 96, the overlay becomes MATCH_PARENT with
                                // a bottom margin of 96; landscape uses x as a right margin
                                // instead. Any existing layout params are replaced entirely.
                                LayoutParams layoutParams = new LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                Point point = ScreenUtils.getNavigationBarSize(getContext());
                                if (ScreenUtils.isPortrait(getContext())) {
                                    layoutParams.bottomMargin = point.y;
                                } else {
                                    layoutParams.rightMargin = point.x;
                                }
                                setLayoutParams(layoutParams);
                            }

                        }
                    });
        }
    }

    public void hide() {
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }

    /**
     * This only reads the current visibility, so a hide posted from a background thread takes
     * effect only once the post has run.
     */
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void performCancel() {
        // This takes the same path as a real tap, so the listener receives the button as its view
        // and the button is then disabled.
        cancelButton.performClick();
    }

    private void postToMainThread(Runnable r) {
        // Off the main thread the view cannot be touched directly, so the work is queued on this
        // view instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            this.post(r);
        } else {
            r.run();
        }
    }

    public void setOnCancelClickListener(OnClickListener listener) {
        cancelClickListener = listener;

    }

    /**
     * Returning true consumes every touch that reaches the overlay, so it does not pass through to
     * the views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // eat all touches
        return true;
    }
}
