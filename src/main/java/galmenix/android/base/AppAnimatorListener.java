package galmenix.android.base;

import android.animation.Animator;

/**
 * An Animator.AnimatorListener with empty callbacks, so a caller overrides only those it needs.
 */
public abstract class AppAnimatorListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
