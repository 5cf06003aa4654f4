/*
 * A frame that stacks a loading indicator, an empty-state view and a retry view from one inflated
 * layout, and shows exactly one of them at a time through showLoading, showEmpty and showRetry.
 * The text and icon setters pass straight through to the child views. A tap on retry goes to
 * whatever listener was last set with setOnRetryClickListener.
 */
package com.dravelor.recorder.screen.recorder.main.videos.feed.ui;

import android.content.Context;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dravelor.recorder.screen.recorder.ui.DuEmptyView;
import com.dravelor.recorder.screen.recorder.ui.DuReTryView;

public class FeedEmptyView extends FrameLayout{

    private View loadingView;
    private DuEmptyView emptyView;
    private DuReTryView retryView;
    private DuReTryView.RefreshListener retryListener;
    public FeedEmptyView(Context context) {
        this(context, null);
    }

    public FeedEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The children are looked up only here, so every setter and show method below relies on
        // the inflated layout containing the loading, empty and retry ids.
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.id.submenuarrow, this);
        loadingView = findViewById(com.dravelor.recorder.audio.videoeditor.R.id.loading_view);
        emptyView = (DuEmptyView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.empty_view);
        retryView = (DuReTryView) findViewById(com.dravelor.recorder.audio.videoeditor.R.id.try_view);
        // This inner listener is registered once and reads retryListener at tap time, so a
        // listener set or replaced later still takes effect; with none set, a tap does nothing.
        retryView.setOnRefreshClickListener(new DuReTryView.RefreshListener() {
            @Override
            public void onRefresh() {
                if (retryListener != null) {
                    retryListener.onRefresh();
                }
            }
        });
    }

    public void setEmptyTip(int resId) {
        emptyView.setMessage(resId);
    }

    public void setEmptyIcon(int iconResId) {
        emptyView.setIcon(iconResId);
    }

    public void setRetryMsg(String text) {
        retryView.setTitle(text);
    }

    /**
     * Each show method sets all three children, so the resulting state never depends on what was
     * visible before.
     */
    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        retryView.setVisibility(GONE);
    }

    public void showRetry() {
        loadingView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        retryView.setVisibility(VISIBLE);
    }

    public void showEmpty() {
        loadingView.setVisibility(GONE);
        emptyView.setVisibility(VISIBLE);
        retryView.setVisibility(GONE);
    }

    public void setOnRetryClickListener(DuReTryView.RefreshListener listener) {
        retryListener = listener;
    }
}
