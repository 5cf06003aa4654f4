/*
 * Home-screen record button that shows recording state and elapsed time and starts or stops
 * recording when tapped. RecordStatePresenter does the actual work. It reports state changes (0
 * idle, 1 starting, 2 recording) and time text through a listener. The view caches the last state
 * and uses it to decide what a tap does. Visual changes are applied on the UI thread. release must
 * be called to free the presenter.
 */
package com.dravelor.recorder.screen.recorder.main.recorder.homepage;

import android.content.Context;
import android.support.v7.appcompat.R;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.recorder.screen.recorder.main.analytics.AnalyticsTracker;
import com.dravelor.recorder.screen.recorder.main.guide.FloatingGuide;
import com.dravelor.recorder.screen.recorder.main.control.RecorderState;
import com.dravelor.recorder.screen.recorder.report.EventReporter;
import com.dravelor.recorder.screen.recorder.ui.ToastUtils;
import com.dravelor.recorder.screen.recorder.utils.TimeFormatter;
import com.dravelor.recorder.screen.recorder.utils.thread.ThreadUtils;

public class HomePageRecView extends FrameLayout {

    private TextView timeView;
    private View normalButton;
    private View recordingButton;
    private CardView cardView;
    private RecordStatePresenter contentPresenter;

    // 0: idle, 1: starting, 2: recording
    private int recordState;

    public HomePageRecView(Context context) {
        super(context);
        initViews(context);
    }

    public HomePageRecView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HomePageRecView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Views are looked up before the presenter is built, because the state callback writes to
     * timeView, cardView and both buttons.
     */
    private void initViews(Context context) {
        inflate(context, R.id.search_src_text, this);
        cardView = (CardView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_home_recorder_cardview);
        normalButton = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_home_recorder_button_normal);
        recordingButton = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_home_recorder_button_recording);
        timeView = (TextView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.durec_home_recorder_time);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the global busy flag is set, a tap only shows a toast, and the recording
                // state is left unchanged.
                if (RecorderState.isBusy) {
                    ToastUtils.show(appstacks.message.R.style.Base_Widget_AppCompat_Toolbar);
                    return;
                }

                // A tap starts recording only from idle and stops it only while recording. In
                // state 1 the view is not clickable, and even a tap that got through would match
                // neither branch.
                if (recordState == 0) {
                    contentPresenter.start();
                    EventReporter.report("record_details", "record_start", "homepage");
                    AnalyticsTracker.onRecordStart("home_page");
                } else if (recordState == 2) {
                    contentPresenter.stop();
                    EventReporter.report("record_details", "record_stop", "homepage");
                    AnalyticsTracker.onRecordStop("home_page");
                }
            }
        });
        // Created after the click listener is set, but the constructor finishes before any tap can
        // arrive, so contentPresenter is never null in onClick.
        contentPresenter = new RecordStatePresenter();
        contentPresenter.setStateListener(new RecordStatePresenter.StateListener() {
            @Override
            public void onStateChanged(final int state) {
                // The state and all view changes are applied together on the UI thread, so a tap
                // always sees a recordState that matches the views on screen.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordState = state;
                        // Returning to idle also resets the time label to a formatted zero and
                        // brings back the normal button.
                        if (state == 0) {
                            setClickable(true);
                            timeView.setText(TimeFormatter.formatTime(0L));
                            cardView.setCardBackgroundColor(0xFFFF7E14);
                            normalButton.setVisibility(VISIBLE);
                            recordingButton.setVisibility(GONE);
                        } else if (1 == state) {
                            // Disables taps during startup, so a second start cannot be issued
                            // before recording begins.
                            setClickable(false);
                        } else if (2 == state) {
                            // Only the card colour and button visibility change here; the time
                            // label is left to onTimeChanged.
                            setClickable(true);
                            cardView.setCardBackgroundColor(0xFFF12A28);
                            normalButton.setVisibility(GONE);
                            recordingButton.setVisibility(VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onTimeChanged(String timeStr) {
                timeView.setText(timeStr);
            }
        });
    }

    /**
     * Builds a one-item guide that anchors to this view above it, using a string and a dimension
     * offset from resources, and shows it at once.
     */
    public void showFloatingGuide(){
        Context context = getContext();
        FloatingGuide guide = new FloatingGuide(context);
        guide.setGuideItem(new FloatingGuide.GuideItem.GuideItemBuilder()
                .setText(getResources().getString(com.dravelor.recorder.audio.videoeditor.R.string.durec_guide_record_floating_window))
                .setGravity(Gravity.TOP).setOffset(getResources().getDimensionPixelOffset(appstacks.message.R.id.tag_unhandled_key_event_manager))
                .setAnchorView(this).build());
        guide.show();
    }

    /**
     * Releases the presenter; the null check makes the call harmless when no presenter exists.
     */
    public void release() {
        if (contentPresenter != null) {
            contentPresenter.release();
        }
    }
}
