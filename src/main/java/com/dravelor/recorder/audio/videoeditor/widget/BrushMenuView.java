/*
 * Floating menu button that opens the brush overlay, filling in BaseFloatView's hooks for the menu
 * view, the delete view and the edge animations. Tapping it asks FloatingService to close the
 * floating brush view and creates a BrushFloatWindow only when MyApplication has no overlay
 * registered. Each edge animation shrinks the button to 80% and slides it a third of its size over
 * 500 ms, then dims it to half opacity. resetViewState undoes this, clearing only the translation
 * axis that matches the alignment edge.
 */
package com.dravelor.recorder.audio.videoeditor.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.dravelor.recorder.audio.videoeditor.R;
import com.dravelor.recorder.audio.videoeditor.application.MyApplication;
import com.dravelor.recorder.audio.videoeditor.services.FloatingService;

import unnamed.Analytics;

public class BrushMenuView extends BaseFloatView  {

    private View contentView;

    public BrushMenuView(Context context) {
        super(context);
    }

    @Override
    public void showBrushWindow() {
        super.showBrushWindow();
        FloatingService.startWithAction(getContext(), "ACTION_CLOSE_FLOAT_BRUSH_VIEW");

        // The registered overlay keeps a second drawing window from opening;
        // BrushFloatWindow.close and dismissForGuide set it back to null.
        if (MyApplication.getInstance().getOverlay() == null) {
            BrushFloatWindow brushFloatWindow = new BrushFloatWindow(getContext());
            brushFloatWindow.show();

            MyApplication.getInstance().setOverlay(brushFloatWindow);
        }

        Analytics.logEvent("Floating", "Brush");
    }

    @Override
    protected View createMenuView(LayoutInflater inflater, View.OnTouchListener onTouchListener) {
        contentView = inflater.inflate(R.layout.layout_menu_brush, null);
        contentView.setOnTouchListener(onTouchListener);
        return contentView;
    }

    @Override
    protected View createDeleteView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_float_menu_delete_for_brush, null);
    }

    @Override
    protected void resetViewState(int alignEdge, View contentView) {
        contentView.setAlpha(1.0f);
        contentView.clearAnimation();
        // Edges 0 and 1 only ever move the view along X, and edges 2 and 3 along Y, so only that
        // axis is reset.
        if (alignEdge == 0 || alignEdge == 1) {
            contentView.setTranslationX(0);
        }
        if (alignEdge == 2 || alignEdge == 3) {
            contentView.setTranslationY(0);
        }
        contentView.setScaleX(1.0f);
        contentView.setScaleY(1.0f);
    }

    @Override
    protected void animateLeft(View contentView) {
        slideLeft(contentView);
        contentView.setAlpha(0.5f);
    }

    @Override
    protected void animateRight(View contentView) {
        slideRight(contentView);
        contentView.setAlpha(0.5f);
    }

    @Override
    protected void fadeView(View contentView) {
        contentView.setAlpha(0.5f);
    }

    @Override
    protected void animateDown(View contentView) {
        slideDown(contentView);
        contentView.setAlpha(0.5f);
    }

    @Override
    protected void hideOnHostChange() {
        // Only an Activity or Service context hides the button this way; hiddenByHost is state
        // inherited from BaseFloatView.
        if (getContext() instanceof Activity || getContext() instanceof Service) {
            cancelAnimation();
            hiddenByHost = true;
        }
    }

    private void cancelAnimation() {
        contentView.clearAnimation();
    }

    private void slideLeft(View target) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1, 0.8f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1, 0.8f);
        // Integer division before negation, so a width of 100 px gives -33 px and a width of 150
        // px gives -50 px.
        ObjectAnimator translateX = ObjectAnimator.ofFloat(target, "translationX", -target.getWidth() / 3);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY).with(translateX);
        animatorSet.start();
    }

    private void slideRight(View target) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1, 0.8f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1, 0.8f);
        ObjectAnimator translateX = ObjectAnimator.ofFloat(target, "translationX", target.getWidth() / 3);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY).with(translateX);
        animatorSet.start();
    }

    private void slideDown(View target){
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1, 0.8f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1, 0.8f);
        // Moves down by a third of the height; the scale runs at the same time from 1 to 0.8.
        ObjectAnimator translateY = ObjectAnimator.ofFloat(target, "translationY", target.getHeight() / 3);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY).with(translateY);
        animatorSet.start();
    }

}
