/*
 * A clickable frame that inflates the live feed start button and, when tapped, logs the click and
 * opens the feed selector.
 */
package com.dravelor.recorder.screen.recorder.main.videos.live.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.screen.recorder.main.live.common.ui.select.FeedSelector;
import com.dravelor.recorder.screen.recorder.main.videos.live.report.LiveEventTracker;

public class LiveFeedStartView extends FrameLayout {

    private ImageView iconView;

    public LiveFeedStartView(Context context) {
        super(context);
        initView(context);
    }

    public LiveFeedStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveFeedStartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor calls this. The listener sits on the whole frame, so a tap anywhere in it,
     * not only on the icon, reports the click first and then starts the selector with the "feed"
     * source.
     */
    private void initView(final Context context) {
        inflate(context, R.layout.durec_live_feed_start_btn, this);
        iconView = (ImageView) findViewById(R.id.durec_live_feed_start_icon);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveEventTracker.reportFeedStartClick();
                FeedSelector.start(context, "feed");
            }
        });
    }

}
