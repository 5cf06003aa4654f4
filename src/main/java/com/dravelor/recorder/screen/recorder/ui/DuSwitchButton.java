/*
 * A custom switch built from an inflated track and thumb, where the thumb slides horizontally by
 * thumbOffset, the width left over beside the thumb. A click on the thumb or on the whole view
 * first asks an optional interceptor; if the view is enabled, it then flips checked with a 250 ms
 * animation and notifies the listener. setChecked moves the thumb and swaps the drawables at once,
 * without notifying anyone. Because thumbOffset is only known after layout, onLayout reapplies the
 * checked position, and moves requested while the offset is still 0 leave the thumb where it is.
 */
package com.dravelor.recorder.screen.recorder.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dravelor.recorder.audio.videoeditor.R;

public class DuSwitchButton extends FrameLayout implements View.OnClickListener{

    private OnCheckedChangeListener checkedChangeListener;
    /**
     * If onClickIntercept returns true, the click is swallowed before the enabled check.
     */
    private OnClickInterceptor clickInterceptor;

    private View trackView;
    private View thumbView;

    /**
     * Stays 0 until the first layout pass sets it.
     */
    private float thumbOffset;
    private ObjectAnimator thumbAnimator;

    /**
     * Assigned only after the thumb and drawable changes for the new state have been started.
     */
    private boolean checked;

    public DuSwitchButton(Context context) {
        this(context, null);
    }

    public DuSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a root and then added below, so contentView becomes the single child of
        // this view.
        View contentView = inflater.inflate(R.layout.durec_switch_btn_layout, null);

        trackView = contentView.findViewById(R.id.durec_switch_track);

        thumbView = contentView.findViewById(R.id.durec_switch_thumb);
        // The thumb gets the same listener so that taps landing on it also toggle the switch.
        thumbView.setOnClickListener(this);

        setOnClickListener(this);

        addView(contentView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // compute thumb offset
        this.thumbOffset = getWidth() - thumbView.getWidth();
        // Only the checked case needs fixing here, since an unchecked thumb already sits at 0;
        // this runs again on every layout pass.
        if (this.thumbOffset != 0 && checked) {
            thumbView.setTranslationX(thumbOffset);
            setSwitchResource(checked);
        }
    }

    public void setClickInterceptor(OnClickInterceptor listener) {
        this.clickInterceptor = listener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The interceptor sees the state as it is before the toggle.
        if (clickInterceptor != null && clickInterceptor.onClickIntercept(checked)) {
            return;
        }

        // A disabled switch ignores the click, but the interceptor is still asked first.
        if (isEnabled()) {
            setCheckedWithAnimation(!checked, true);
        }
    }

    private void setCheckedWithAnimation(boolean isChecked, boolean withAnim) {
        // If the requested state equals the current one, nothing happens: no animation and no
        // listener call.
        if (checked != isChecked) {
            // Cancels any running animation so that two animators do not both drive translationX.
            if (thumbAnimator != null && thumbAnimator.isStarted()) {
                thumbAnimator.cancel();
            }

            if (withAnim) {
                animateThumb(isChecked);
                if (checkedChangeListener != null) {
                    // checked still holds the old value here, so !checked equals isChecked, the
                    // new state. The listener runs before checked is assigned, so getCheckStatus
                    // inside the callback still returns the old state.
                    checkedChangeListener.onCheckedChanged(this, !checked);
                }
            } else {
                // The non-animated path never calls the listener.
                setThumbToCheckedState(isChecked);
                setSwitchResource(isChecked);
            }

            checked = isChecked;
        }
    }

    /**
     * Sets the state without animation and without notifying the listener.
     */
    public void setChecked(boolean isChecked) {
        setCheckedWithAnimation(isChecked, false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Passes the enabled state on to the thumb, which has its own click listener.
        thumbView.setEnabled(enabled);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        // Passes the clickable state on to the thumb as well.
        thumbView.setClickable(clickable);
    }

    public boolean getCheckStatus() {
        return checked;
    }

    private void animateThumb(final boolean isOn) {
        // Before the first layout, neither the thumb nor the drawables change; onLayout later
        // applies both, but only for the checked state.
        if (thumbOffset == 0) {
            return;
        }

        float end = isOn ? thumbOffset : 0;
        // Animates from the current translation to an absolute end value, so a run cancelled
        // half-way continues from wherever it stopped.
        thumbAnimator = ObjectAnimator.ofFloat(thumbView, TRANSLATION_X, end);
        thumbAnimator.setDuration(250);
        thumbAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationEnd(animation);

                // The drawables switch when the animation starts, not when it ends.
                setCheckedFromAnimator(DuSwitchButton.this, isOn);
            }
        });
        thumbAnimator.start();
    }

    static void setCheckedFromAnimator(DuSwitchButton switchView,  boolean isOn) {
        switchView.setSwitchResource(isOn);
    }

    private void setThumbToCheckedState(boolean isOn) {
        if (thumbOffset == 0) {
            return;
        }

        float translationX = isOn ? thumbOffset : 0;
        thumbView.setTranslationX(translationX);
    }

    /**
     * Both drawables are picked from the same flag, so the track and the thumb always match each
     * other.
     */
    private void setSwitchResource(boolean isChecked) {
        trackView.setBackgroundResource(isChecked ? R.drawable.durec_switch_btn_track_checked : R.drawable.durec_switch_btn_track_normal);
        thumbView.setBackgroundResource(isChecked ? R.drawable.durec_switch_btn_thumb_checked : R.drawable.durec_switch_btn_thumb_normal);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(DuSwitchButton view, boolean isChecked);
    }

    public interface OnClickInterceptor {
        boolean onClickIntercept(boolean isChecked);
    }
}
